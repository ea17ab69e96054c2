package com.obdelia.light;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A distance or odometer field. value is in kilometres; the text is in the user's distance unit
 * once a converter is set. Its hints come from RefuelDistanceController: the unit alone, a
 * formatted reading, or a text with the unit added by setHintText.
 */
public class EditTextDistance extends EditTextPlain {

    UnitPreferences converter;

    public EditTextDistance(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    float toShown(float kilometres) {
        return converter == null ? kilometres : (float) converter.convertDistance((double) kilometres);
    }

    @Override
    float fromShown(float shown) {
        return converter == null ? shown : converter.toKilometres(shown);
    }

    /**
     * The field shows distances in these units, and shows the unit as its hint.
     */
    public void setConverter(UnitPreferences converter) {
        this.converter = converter;
        setHint(converter.distanceUnit);
    }

    /**
     * The text followed by the distance unit, once a converter is set.
     */
    public void setHintText(String text) {
        if (converter != null)
            setHint(text + " (" + converter.distanceUnit + ")");
        else
            setHint(text);
    }
}
