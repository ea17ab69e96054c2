package com.obdelia.light;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import java.text.DecimalFormat;

/**
 * A distance or odometer field. value is in kilometres; the text is in the user's distance unit
 * once a converter is set. Its hints come from RefuelDistanceController: the unit alone, a
 * formatted reading, or a text with the unit added by setHintText.
 */
public class EditTextDistance extends EditText {

    Float value = 0f;
    UnitPreferences converter;
    final DecimalFormat numberFormat = new DecimalFormat("0.##");

    public EditTextDistance(Context context, AttributeSet attrs) {
        super(context, attrs);
        setKeyListener(new LocaleDecimalKeyListener(context));
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    Float shown = parse(s);
                    value = converter == null ? shown : converter.toKilometres(shown);
                } catch (NumberFormatException e) {
                    value = 0f;
                }
            }
        });
    }

    // The locale's comma, which LocaleDecimalKeyListener lets through, reads as the decimal point.
    private static Float parse(CharSequence text) {
        return Float.valueOf(text.toString().trim().replace(',', '.'));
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

    /**
     * Takes kilometres. A zero, NaN or infinite distance leaves the field empty so that its hint
     * shows, but value keeps what was given.
     */
    public void setValue(Float newValue) {
        if (newValue == 0f || Float.isNaN(newValue) || Float.isInfinite(newValue))
            setText("");
        else if (converter == null)
            setText(numberFormat.format(newValue));
        else
            setText(numberFormat.format(converter.convertDistance((double) newValue)));
        value = newValue;
    }
}
