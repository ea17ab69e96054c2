/*
 * Dialog for entering the fuel reserve volume. It opens with the given initial value and checks
 * the input against the 1 to 1000 range. An accepted value goes to ReserveListener and the dialog
 * closes; otherwise a toast shows the allowed range converted to the user's volume unit.
 */
package com.obdelia.light;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import java.text.DecimalFormat;

public final class ReserveCapacityDialog extends Dialog {
	
	
	    EditTextVolume volumeInput;
	    
	    /**
	     * The same bounds go to the input's range check and, passed through toVolumeUnit, into the
	     * error toast.
	     */
	    static final Float MAX_CAPACITY = 1000F;

	    static final Float MIN_CAPACITY = 1F;
	    
	    Button okButton;
	    Button cancelButton;
	    DecimalFormat format = new DecimalFormat("###.##");
		float reserveValue = 0;
		float initialReserve = 0;
		Context context;
		UnitPreferences converter;     	
		ReserveListener listener;
	public ReserveCapacityDialog(final Context mContext, float initialReserve, final ReserveListener listener) {
	      super(mContext);
	      context = mContext;
	      // Window features must be requested before content is set, so this runs in the
	      // constructor, and the icon drawable is attached only after setContentView in onCreate.
	      requestWindowFeature(Window.FEATURE_LEFT_ICON);
	      setTitle(context.getString(R.string.tank_capacity_reserve));
	      // Holds the user's unit preferences, used by the input and to convert the bounds shown
	      // in the error toast.
	      converter = new UnitPreferences(mContext);
	      this.initialReserve = initialReserve;

	      this.listener = listener;
	}

	 @Override
	 protected final void onCreate(final Bundle savedInstanceState) {
	     View view = ((LayoutInflater) getContext().getSystemService(
	             Context.LAYOUT_INFLATER_SERVICE)).inflate(
	             R.layout.edit_relativevolume_dialog, null);
	     
	     try {	    	
	    	reserveValue = initialReserve;
	     } catch (Exception ex) {
	    	reserveValue = 0;
	     }
	     
	     okButton = (Button) view.findViewById(R.id.ok_button);
	     okButton.setOnClickListener(new View.OnClickListener() {

	         @Override
	             public void onClick(final View v) {
	        	 // Only a value inside the range set on the input is accepted; the dialog then
	        	 // closes whether or not a listener was given.
	        	 if (volumeInput.checkValid()) {
	        		 if(listener != null) {
	        			 listener.onReserveSet(volumeInput.value);
	        		 }
	        		cancel();
	        	 } else {
	        		 Toast.makeText(context, 
	        		 context.getString(R.string.bad_capacity_text)+" ("+
        		            format.format(converter.toVolumeUnit(MIN_CAPACITY))+";"+
        		            format.format(converter.toVolumeUnit(MAX_CAPACITY))+") "+
	        		 converter.volumeSetting ,Toast.LENGTH_LONG).show();
	        	 }
	           }
	     });
	
	     cancelButton = (Button) view.findViewById(R.id.cancel_button);
	     cancelButton.setOnClickListener(new View.OnClickListener() {
	
	         @Override
	             public void onClick(final View v) {
	
	            cancel();
	            }
	         });
	
	     volumeInput = (EditTextVolume) view.findViewById(R.id.editpreference_dialog_id);
	     volumeInput.setUnits(converter);
	     volumeInput.setRange(MIN_CAPACITY, MAX_CAPACITY);
	     // The initial value and the shown value both start at the reserve passed to the
	     // constructor.
	     volumeInput.setInitialValue(reserveValue);
	     volumeInput.setValue(reserveValue);
	     setContentView(view);
	     setFeatureDrawableResource(Window.FEATURE_LEFT_ICON,
	             R.drawable.ic_laucherstacjeb);
	     super.onCreate(savedInstanceState);
	 }


 public interface ReserveListener {

	void onReserveSet(float newValue);

}
	
	
	
}
