package com.obdelia.light;

import android.content.Context;
import android.preference.EditTextPreference;
import android.util.AttributeSet;

import java.text.DecimalFormat;

/**
 * The "fuelCapacity" setting: the tank capacity in litres, kept in capacityValue and stored as
 * text. A click opens ReserveCapacityDialog instead of the plain text dialog.
 */
public class EditTextPreferenceVolume extends EditTextPreference {

    float capacityValue;

    /**
     * Shows capacityValue in the user's volume unit as the summary.
     */
    final ValueUpdater valueUpdater = new ValueUpdater();

    public EditTextPreferenceVolume(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * capacityValue starts from the stored text; text that does not read as a number leaves it.
     */
    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        super.onSetInitialValue(restoreValue, defaultValue);
        try {
            capacityValue = Float.parseFloat(getText());
        } catch (Exception e) {
        }
    }

    @Override
    protected void onClick() {
        new ReserveCapacityDialog(getContext(), capacityValue, new ReserveCapacityDialog.ReserveListener() {
            @Override
            public void onReserveSet(float newValue) {
                capacityValue = newValue;
                setText(Float.toString(newValue));
                valueUpdater.update();
            }
        }).show();
    }

    final class ValueUpdater {
        void update() {
            UnitPreferences units = new UnitPreferences(getContext());
            setSummary(new DecimalFormat("0.##").format(units.toVolumeUnit((double) capacityValue))
                    + units.volumeUnit);
        }
    }
}
