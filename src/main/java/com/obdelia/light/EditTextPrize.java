package com.obdelia.light;

import android.content.Context;
import android.util.AttributeSet;

import java.util.Observable;

/**
 * The fuel price field. value is the price per litre; the text is the price per the user's volume
 * unit, rounded to precision. The hint shows totalValue, the previous price, with the price unit.
 * With limitEnabled the price must lie within minValue to maxValue.
 */
public class EditTextPrize extends EditTextPlain {

    float precision = 0.01f;
    boolean limitEnabled = false;

    public EditTextPrize(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // A price per litre scales like a volume in the other direction: per gallon it is
    // toLitres (litres per gallon times), and back it is toVolumeUnit.
    @Override
    float toShown(float litrePrice) {
        return units == null ? litrePrice : (float) units.toLitres((double) litrePrice);
    }

    @Override
    float fromShown(float shownPrice) {
        return units == null ? shownPrice : (float) units.toVolumeUnit((double) shownPrice);
    }

    @Override
    String format(float number) {
        numberFormat.setMaximumFractionDigits(Math.max(0, Math.round((float) -Math.log10(precision))));
        return numberFormat.format(number);
    }

    /**
     * True when the text reads as a price above 0 and, with limitEnabled, within minValue to
     * maxValue.
     */
    @Override
    public boolean checkValid() {
        if (!super.checkValid() || !(value > 0))
            return false;
        return !limitEnabled || (value >= minValue && value <= maxValue);
    }

    @Override
    String hintUnit() {
        return units.pricePerVolume;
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
