/*
 * Drives the distance field and two spinners of a refueling form. The field holds either the total
 * odometer reading (mode TRIP) or the distance since the previous reading (mode ODOMETER), and the
 * odometer spinner switches between them, folding the value typed in the old mode into the shared
 * state before the field is reloaded. That state keeps totalDistance equal to startValue +
 * odometerOffset + tripDistance; setDistances feeds in the offset and trip, the adjust dialog can
 * move startValue, and getValidatedDistance checks the input and returns the trip distance or -1.
 * The chosen mode is stored in shared preferences, and the type spinner records a fuel status
 * whose choices depend on the refueling algorithm.
 */
package com.obdelia.light;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import com.obdelia.light.model.RefuelingItem;

public class RefuelDistanceController {
    RefuelingCallback listener;

    boolean changed = false;
    /**
     * Distance since the previous reading; this is what computeDistance returns.
     */
    Float tripDistance = 0F;
    Context context;
    EditTextDistance distanceInput;
    UnitPreferences converter;
    Spinner odometerSpinner;
    Spinner typeSpinner;
    private boolean isEditing;


    /**
     * Added to startValue to give the odometer base; set through setDistances.
     */
    Float odometerOffset = 0F;
    /**
     * Odometer base from the constructor; replaced when editing in TRIP mode or by the adjust
     * dialog.
     */
    Float startValue = 0F;
    /**
     * Full odometer reading, kept as startValue + odometerOffset + tripDistance.
     */
    Float totalDistance = 0F;
    Float pendingValue = 0F;
    Float savedValue = 0F;
    String hintText;
    String distanceLabel;
    String errorHints;
    String errorValues;
    String zeroDistanceMessage;
    public String incorrectDistanceTitle;
    String odometerRequestMessage;
    String adjustNotPossibleMessage;
    String negativeDistanceMessage;
    String appName;
    /**
     * Holds one of the DistanceMode constants.
     */
    int distanceMode;
    Refueling.Algorithm refuelType = Refueling.Algorithm.reserve;
    RefuelingItem.FuelStatus selectedItemType = RefuelingItem.FuelStatus.Part;
    RefuelingItem.FuelStatus defaultItemType = RefuelingItem.FuelStatus.Part;
    /**
     * Swallows the first odometer spinner callback, so the initial selection only sets the mode
     * and does not convert the field's contents.
     */
    boolean skipNextSelection = true;
    RefuelDistanceController(Context context,
    						 EditTextDistance input,
                             UnitPreferences converter,
                             Spinner odometerSpinner, 
                             Spinner typeSpinner, 
                             boolean editing,
                             ActivityRefueling.UserMode mode,
                             Refueling.Algorithm type,
                             float initialValue,
                             RefuelingCallback listener){
		this.isEditing = editing;
		this.startValue = initialValue;
        this.context = context;
        this.converter = converter;
        this.distanceInput = input;
        // Must come before any setDistanceMode call, which reads distanceInput.converter for the
        // unit and the conversion.
        distanceInput.setConverter(converter);
        this.odometerSpinner = odometerSpinner;
        this.refuelingMode =mode;
        this.typeSpinner = typeSpinner;
        refuelType = type;
        this.listener = listener;
        
        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this.context);
        // The stored value maps 0 to TRIP and any other value to ODOMETER; saveDistanceMode writes
        // 0 or 1.
        if (sharedPreferences.getInt("key_distance_selector_visible",0) == 0)
        	this.distanceMode = RefuelDistanceController.DistanceMode.TRIP;
        else
        	this.distanceMode = RefuelDistanceController.DistanceMode.ODOMETER; 
        
        typeSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener(){

			@Override
			public void onItemSelected(AdapterView<?> view, View v,
					int position, long id) {
				// Positions 0 and 1 are fuel statuses; position 2 is the help entry that
				// rebuildTypeSpinner appends last.
				if (position > 1) {
					// The last entry opens help and restores the previous selection
					switch(refuelType) {
					case reserve:
						// Puts back the position given by the previous status's level, so the help
						// entry does not stay selected.
						typeSpinner.setSelection( selectedItemType.getLevel());
						ReserveHelpDialog rhelp = new ReserveHelpDialog(context, appName);
						rhelp.show();
						break;
					case full:
						// In this list position 0 stands for Full; every other previous choice
						// goes back to position 1.
						if (selectedItemType == RefuelingItem.FuelStatus.Full)
							typeSpinner.setSelection( 0 );
						else
							typeSpinner.setSelection( 1 );
						FullHelpDialog fhelp = new FullHelpDialog(context, appName);
						fhelp.show();
						break;
					}
				} else {
					switch(refuelType) {
					case reserve:
						// Position 0 records the algorithm's own status (Reserve here, Full under
						// the full algorithm); position 1 records Part.
						if (position == 0) 
							selectedItemType = RefuelingItem.FuelStatus.Reserve;
						else 
							selectedItemType = RefuelingItem.FuelStatus.Part;
						break;
					case full:
						if (position == 0)
							selectedItemType = RefuelingItem.FuelStatus.Full;
						else 
							selectedItemType = RefuelingItem.FuelStatus.Part;
						break;
					}
				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
        });
        
        hintText  = context.getString(R.string.dialog_hint_text);
        distanceLabel =  context.getString(R.string.refueling_d_distance);
        errorHints = context.getString(R.string.refueling_d_error_hints);
        errorValues = context.getString(R.string.refueling_d_error_values);
        zeroDistanceMessage = context.getString(R.string.refueling_d_zero_distance);
        incorrectDistanceTitle = context.getString(R.string.incorrect_d_distance);
        odometerRequestMessage = context.getString(R.string.dialog_repeir_odometer_request);
        adjustNotPossibleMessage = context.getString(R.string.distance_not_possible_to_adjust);
        negativeDistanceMessage = context.getString(R.string.distance_cannot_be_negative);
        appName = context.getString(R.string.app_name);
        
               
        
        // Fills the type spinner for the current algorithm: its own status entry, then Part, then
        // help.
        rebuildTypeSpinner();
        
        ArrayAdapter<String> odometerAdapter = new ArrayAdapter<String> (this.context, android.R.layout.simple_spinner_item);
        odometerAdapter.add(this.context.getString(R.string.main_odometer));
        
        
        // While editing only the main odometer entry exists, so positions 1 and 2 cannot be chosen
        // and the field stays in TRIP mode.
        if (isEditing==false) {
            odometerAdapter.add(this.context.getString(R.string.trip_distance));
            odometerAdapter.add(this.context.getString(R.string.menu_adjust_odometer));
            
		}
        if (isEditing) {
            distanceInput.setHintText(context.getText(R.string.main_odometer_hint).toString()); 
        }
        odometerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        odometerSpinner.setAdapter(odometerAdapter);
        skipNextSelection=true;
        
        odometerSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener(){

			@Override
			public void onItemSelected(AdapterView<?> parent, View v,
					int position, long id) {
                // Position 0 is the main odometer entry and selects TRIP, position 1 is the trip
                // distance entry and selects ODOMETER, position 2 opens the adjust dialog.
                switch(position)
                {
                    case 0:
                        if(!skipNextSelection){
                            // Leaving ODOMETER: turns the typed trip distance into totalDistance
                            // before TRIP mode shows it.
                            syncOdometer();
                        } else {
                            skipNextSelection = false;
                        }
                        setDistanceMode(DistanceMode.TRIP);
                        saveDistanceMode();
                        break;
                    case 1:
                        if(!skipNextSelection){
                            // Leaving TRIP: derives tripDistance from the typed odometer reading;
                            // the mode switches even when the reading is rejected.
                            validateAdjustment();
                        } else {
                            skipNextSelection = false;
                        }
                        setDistanceMode(DistanceMode.ODOMETER);
                        saveDistanceMode();
                        break;
                    case 2:
                        // The adjust entry is an action, not a mode: after opening the dialog the
                        // spinner goes back to the entry of the current mode.
                        adjustOdometer(totalDistance);
                        switch(distanceMode)
                        {
                            case DistanceMode.TRIP:
                                setSpinnerSelection(0);
                                break;
                            case DistanceMode.ODOMETER:
                                setSpinnerSelection(1);
                            	break;
                        }
                        break;
                }
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}

        });
        // A stored ODOMETER mode selects position 1; editing always selects position 0.
        if (isEditing==false && distanceMode!=DistanceMode.TRIP) 
    		setSpinnerSelection(1);
    	else
    		setSpinnerSelection(0);
        
        // The offset is still 0 here, so totalDistance equals startValue until setDistances is
        // called.
        totalDistance = startValue + odometerOffset;
    }
    
		    


    /**
     * Reloads the field for the given mode without converting what it held, so when switching,
     * syncOdometer or validateAdjustment has to fold the old value in first.
     */
    private void setDistanceMode(final int mode)
    {
        distanceMode=mode;
        if (mode == DistanceMode.ODOMETER)
        {

            distanceInput.setValue(tripDistance);
            distanceInput.setHint(distanceInput.converter.distanceUnit);
        }

        if (mode == DistanceMode.TRIP)
        {
            // With no total above 0 the field is cleared and shows the odometer hint; otherwise
            // the hint shows the total converted to the user's unit followed by the unit text.
            if (totalDistance>0) {
                distanceInput.setValue(totalDistance);
                final Double shownDistance;
                shownDistance =(distanceInput.converter).convertDistance((double) totalDistance.floatValue());
                distanceInput.setHint(distanceInput.numberFormat.format(shownDistance)+distanceInput.converter.distanceUnit);
            } else {
                distanceInput.setValue(0F);
                distanceInput.setHintText( context.getString(R.string.main_odometer_hint));
            }
        }
        Log.i( logTag,"Distance view:" + distanceInput.value.floatValue());
    }
   

    /**
     * Replaces the adapter; only the first entry depends on refuelType, and Part and help stay at
     * positions 1 and 2, as the type listener expects.
     */
    private void rebuildTypeSpinner() {
        ArrayAdapter<String> typeAdapter = new ArrayAdapter<String> (this.context,android.R.layout.simple_spinner_item);
        typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        
        switch(refuelType) 
            {
           
        	
        	case reserve:
            {	
               typeAdapter.add(context.getString(R.string.type_empty_tank));
               break;
            }
            case full:
            {
                typeAdapter.add(context.getString(R.string.type_full_refuel));
                break;
            }
            }
        
        typeAdapter.add(context.getString(R.string.type_part_refuel));
        typeAdapter.add(context.getString(R.string.type_refuel_help));
        
        typeSpinner.setAdapter(typeAdapter);  
        
		
	}

    ActivityRefueling.UserMode refuelingMode;


   
    
    
    
    /**
     * In TRIP mode reads the field as a full odometer reading. With startValue 10000 and offset 0,
     * 10250 gives tripDistance 250 and returns true; 9800 is below the base but not below the
     * offset, so a dialog offers to adjust the odometer and false is returned; a reading below the
     * offset shows a toast and restores the field and totalDistance. Other modes return false
     * without changes.
     */
    private boolean validateAdjustment()
    {
        if (distanceMode == DistanceMode.TRIP)
        {
            final Float input = readDistanceInput();
            if (input >= startValue + odometerOffset)
            {
                tripDistance = input - startValue - odometerOffset;
                totalDistance = startValue + odometerOffset + tripDistance;
                return true;
            }
            else if (input >= odometerOffset)
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(incorrectDistanceTitle)
                    .setMessage(odometerRequestMessage)
                    .setIcon(R.mipmap.ic_launcher)
                    .setCancelable(false)
                    .setPositiveButton(context.getString(R.string.yes),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // The rejected reading becomes the starting value of the
                                    // adjust dialog.
                                    adjustOdometer(input);
                                }
                            })
                    .setNegativeButton(context.getString(R.string.no),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
                AlertDialog alert = builder.create();
                alert.show();
                return false;
            }
            else
            {
                Toast.makeText(context, adjustNotPossibleMessage, Toast.LENGTH_LONG ).show();
                // Reloads the field from the unchanged state, dropping the rejected reading.
                setDistanceMode(distanceMode);
                totalDistance = startValue + odometerOffset;
            }
        }
        return false;
    }
    /**
     * In ODOMETER mode the field is a trip distance: with startValue 10000, offset 0 and 250
     * typed, totalDistance becomes 10250 and tripDistance 250. Always returns true.
     */
    private boolean syncOdometer()
    {
        if (distanceMode == DistanceMode.ODOMETER )
        {

            Float odometerValue = readDistanceInput();

            totalDistance = startValue+ odometerOffset + odometerValue;
            tripDistance = odometerValue;
        }
        return true;
    }
    
    /**
     * Any exception while reading the field's value yields 0.
     */
    private Float readDistanceInput() {
        Float result  = 0F;
        try {
            result = distanceInput.value.floatValue();
        } catch (Exception ex) {
            result = 0F;
        }
        
        return result;
    }
    
    /**
     * Editing in TRIP mode: a non-negative field value becomes the new startValue and passes.
     * Otherwise, for users other than NewUser, the distance from computeDistance must be
     * non-negative and may be 0 only when the type spinner is at position 1; an exception shows
     * the error dialog with a hint row. NewUser skips the distance checks.
     */
    private boolean validateSave() {
        boolean result = false;
        Float distance = 0F;
        boolean valid = true;
        boolean hints = false;
        String format = hintText;
        
        final DateSaveRequestDialog ds= new DateSaveRequestDialog(context, context.getString(R.string.save_request_error));
        if (isEditing && distanceMode == DistanceMode.TRIP) {
            Float value = readDistanceInput();
        	if (value >= 0) { 
        		startValue = value;
        		commitStartValue();
        		return true;
        	} else {
        		Toast.makeText(context, negativeDistanceMessage, Toast.LENGTH_SHORT).show();
        		return false;
        	}
        } 
        
        if (refuelingMode !=  ActivityRefueling.UserMode.NewUser) {
            try {
                
            	distance = computeDistance();
            	if (distance < 0) {
            		return false;
            	}
                if (distance < 0){
                    valid = false;
                    ds.addRow(distanceLabel, distance.toString());
                }
                // Zero is allowed only for a partial refuel, which is position 1 under both
                // algorithms.
                if (distance == 0 && typeSpinner.getSelectedItemPosition()!=1) {
                    valid = false;
                    hints = false;
                    Toast.makeText(context, zeroDistanceMessage, Toast.LENGTH_LONG ).show();
                    return false;
                }
            } catch (Exception ex) {
                valid = false;
                hints = true;
                ds.addRow(distanceLabel, format);
            }
        } else {
        	valid=true;
        }

        if (!valid){
            if (hints)
                ds.setInfoText(errorHints);
            else
                ds.setInfoText(errorValues);
            ds.show();
            
            result = false;
        } else {
            result = true;
        }
        
        return result;
    }
    private void commitStartValue () {
    	 startValue.floatValue();
    }
	// Returns -1 when the entered distance could not be accepted
	public Float computeDistance() {
		
		Float result = -1F;
        boolean clean = true;

        // TRIP mode validates the odometer reading and can reject it; ODOMETER mode only
        // recomputes the totals, so it always yields tripDistance.
        if (distanceMode == DistanceMode.TRIP)
        {
            clean = validateAdjustment();
        }
        if (distanceMode == DistanceMode.ODOMETER)
        {
            syncOdometer();
        }
        if (clean==true) {
        	result = tripDistance;
        }

        
        return result;
        
	}
	final void setSpinnerSelection(int position) {
		this.odometerSpinner.setSelection(position);
	}
	
    public final void setRefuelType(Refueling.Algorithm aType) {
    	refuelType = aType;
        rebuildTypeSpinner();
    }
    
	/**
	 * onAdjusted receives a new odometer reading and trip distance, and startValue is set so the
	 * offset is not counted twice: reading 9700, offset 100 and distance 300 give startValue 9600
	 * and totalDistance 10000.
	 */
	public final void adjustOdometer(Float oldTrip) {
		
		 AdjustOdometerDialog adjustDialog = new AdjustOdometerDialog(context, converter, 
			     oldTrip, tripDistance, odometerOffset, new AdjustOdometerDialog.AdjustListener() {
	                @Override
	                public void onAdjusted(final Float aOdometer,
	                                       final Float aDistance) {
	                    tripDistance = aDistance;
	                    startValue = aOdometer-odometerOffset;
	                    totalDistance = startValue + odometerOffset + tripDistance;
	                    commitStartValue();
	                    // Refreshes the field for the current mode with the adjusted values.
	                    setDistanceMode(distanceMode);
	                }
	            });
	        	adjustDialog.show();
	}

	/**
	 * The field then shows the value that belongs to the current mode.
	 */
	public final void setDistances(final Float aOffset, final Float aTrip) {
		odometerOffset = aOffset;
		tripDistance = aTrip;
		// Offset 50, trip 200 and startValue 10000 give totalDistance 10250.
		totalDistance = odometerOffset +tripDistance + startValue;
		setDistanceMode(distanceMode);
	}

	/**
	 * Returns -1 when validation fails; otherwise computeDistance runs again, recomputing from the
	 * field, and can itself return -1 if a TRIP reading is rejected.
	 */
	public final Float getValidatedDistance() {		
		
		if (validateSave()) {
			return computeDistance();
		}
		return -1F;
	}
	

    /**
     * Writes the key read by the constructor, 1 for ODOMETER and 0 for TRIP; commit writes
     * synchronously.
     */
    public final void saveDistanceMode()
    {
        final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        final int visible;
        switch (distanceMode)
        {
            case DistanceMode.ODOMETER:
                visible = 1;
                editor.putInt("key_distance_selector_visible", visible);
                break;
            case DistanceMode.TRIP:
                visible = 0;
                editor.putInt("key_distance_selector_visible", visible);
            	break;
        }
        
        editor.commit();
    }
    
    public interface RefuelingCallback
    {
    }

    // Kinds of value shown in the distance field
    static final class DistanceMode
    {
        /**
         * Plain int constants, which can serve as switch case labels because they are compile-time
         * constants.
         */
        public static final int ODOMETER = 1;
        public static final int TRIP = 2;

        private static final int[] values = new int[]{ODOMETER, TRIP};

        /**
         * Returns a copy, so callers cannot change the shared array.
         */
        public static int[] copyValues () {
        	return (values.clone());
        }
        protected DistanceMode()
        {
        }
    }
    
	private static final String logTag = "k";
}
