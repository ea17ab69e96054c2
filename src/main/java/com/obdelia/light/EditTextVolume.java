package com.obdelia.light;

import android.content.Context;
import android.util.AttributeSet;

import java.util.Observable;

/**
 * A fuel volume field. value is in litres; the text is in the user's volume unit. The hint shows
 * the initial value (the previous volume) with the unit. Valid entries lie within the range that
 * setRange gives, in litres.
 */
public class EditTextVolume extends EditTextPlain {

    private Float initialValue = 0f;

    public EditTextVolume(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    float toShown(float litres) {
        return units == null ? litres : (float) units.toVolumeUnit((double) litres);
    }

    @Override
    float fromShown(float shownVolume) {
        return units == null ? shownVolume : (float) units.toLitres((double) shownVolume);
    }

    /**
     * The field follows these units from now on, and shows them in its hint.
     */
    public void setUnits(UnitPreferences units) {
        this.units = units;
        units.addObserver(this);
        updateHint();
    }

    public void setRange(float min, float max) {
        minValue = min;
        maxValue = max;
    }

    /**
     * The previous volume, in litres, shown as the hint.
     */
    public void setInitialValue(Float initial) {
        initialValue = initial;
        updateHint();
    }

    /**
     * True when the text reads as a volume within the range.
     */
    @Override
    public boolean checkValid() {
        return super.checkValid() && value >= minValue && value <= maxValue;
    }

    @Override
    Float hintValue() {
        return initialValue;
    }

    @Override
    String hintUnit() {
        return units.volumeUnit;
    }

    /**
     * New units: the entry is shown again in them, and so is the hint.
     */
    @Override
    public void update(Observable observable, Object data) {
        if (getText().length() > 0)
            setValue(value);
        updateHint();
    }
}
