/*
 * Shows a dialog in which the user corrects a car's total odometer and trip distance, both entered
 * through unit-aware distance fields. The constructor stores the starting values, the lowest
 * allowed odometer and the listener, and onCreate builds the views and fills the fields. Pressing
 * Set runs validateInput, which copies the field values into newOdometer and newTrip only when the
 * odometer is at least minOdometer. The listener then receives the odometer minus the trip,
 * together with the trip, and the dialog closes.
 */
package com.obdelia.light;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

public final class AdjustOdometerDialog extends Dialog {
    public interface AdjustListener {
        void onAdjusted(Float newMileage, Float newTrip);
    }

    private String      titleText = "";
    String     errorMessage  = "";
    private Button     setButton;
    private Button     cancelButton;

    private AdjustListener listener;
    private EditTextDistance tripDistanceEdit;
    private EditTextDistance mainDistanceEdit;

    private Float newOdometer;
    private Float newTrip;

    private Float minOdometer;

    Context context;

    UnitPreferences unitPreferences;

    public AdjustOdometerDialog(Context context, UnitPreferences unitPreferences, Float newOdometer,
            Float newTrip, Float minOdometer, AdjustListener listener) {

        super(context);

        this.context = context;
        this.unitPreferences = unitPreferences;
        this.listener = listener;
        this.newOdometer = newOdometer;
        this.newTrip = newTrip;
        this.minOdometer = minOdometer;

        errorMessage = this.context.getString(R.string.distance_not_possible_to_adjust);
        titleText = this.context.getString(R.string.app_name);
    }
    
    /**
     * Returns false when the odometer field cannot be read or is below minOdometer. A failed read
     * of the trip field only sets the trip to zero. A null minOdometer fails unboxing inside the
     * try, so it also returns false, and no toast is shown.
     */
    private boolean validateInput() {
    
    	Float newOdometer = 0.0f;
        
        Float newTrip = 0.0f;
        
        try {
        	newTrip = tripDistanceEdit.value.floatValue();
        } catch (Exception e) {
        	newTrip = 0.0f;
        }
        
        
        try {
        	newOdometer = mainDistanceEdit.value.floatValue();
			
			if (!(newOdometer >= minOdometer)) {
				Toast.makeText(context,errorMessage,Toast.LENGTH_LONG).show();
				return false;
			}
        } catch (Exception e) {
        	return false;
        }	
        	
		// The fields are only overwritten here, after both reads and the range check have passed,
		// so a rejected input keeps the previous values.
		this.newOdometer = newOdometer;
		this.newTrip = newTrip;
    	return true;
    }


    @Override
	protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature has to run before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_LEFT_ICON);
        setContentView(R.layout.adjust_odometer);
        setTitle(titleText);
        setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.ic_laucherstacjeb);


        mainDistanceEdit = (EditTextDistance)findViewById(R.id.adjust_main);
        mainDistanceEdit.setConverter(unitPreferences);
        tripDistanceEdit = (EditTextDistance)findViewById(R.id.adjust_trip);
        tripDistanceEdit.setConverter(unitPreferences);

        setButton = (Button) findViewById(R.id.adjust_set);
        setButton.setOnClickListener(new View.OnClickListener() {
            @Override
			public void onClick(View v) {
                if (validateInput()) {
                    // The first argument is the odometer minus the trip, so an odometer of 12000
                    // with a trip of 300 reports 11700 and 300.
                    listener.onAdjusted(newOdometer-newTrip, newTrip);
                    AdjustOdometerDialog.this.cancel();
                }
            }
        });

        cancelButton = (Button) findViewById(R.id.adjust_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
			public void onClick(View v) {
                AdjustOdometerDialog.this.cancel();
            }
        });
       
        // The values are set last, after each field has its converter attached.
        mainDistanceEdit.setValue(newOdometer);
        tripDistanceEdit.setValue(newTrip);
    }
    

}
