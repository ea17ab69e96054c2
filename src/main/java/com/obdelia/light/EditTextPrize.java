package com.obdelia.light;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import java.text.DecimalFormat;
import java.util.Observable;
import java.util.Observer;

/**
 * The fuel price field. value is the price per litre; the text is the price per the user's volume
 * unit, rounded to precision. The hint shows totalValue, the previous price, with the price unit.
 * With limitEnabled the price must lie within minValue to maxValue.
 */
public class EditTextPrize extends EditText implements Observer {

    Float value = 0f;
    Float totalValue = 0f;
    float precision = 0.01f;
    float minValue = 0f;
    float maxValue = Float.MAX_VALUE;
    boolean limitEnabled = false;
    UnitPreferences units;

    private final DecimalFormat numberFormat = new DecimalFormat("0.##");

    public EditTextPrize(Context context, AttributeSet attrs) {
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
                    value = toLitrePrice(parse(s));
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

    // A price per litre scales like a volume in the other direction: per gallon it is
    // toLitres (litres per gallon times), and back it is toVolumeUnit.
    private float toShownPrice(float litrePrice) {
        return units == null ? litrePrice : (float) units.toLitres((double) litrePrice);
    }

    private float toLitrePrice(float shownPrice) {
        return units == null ? shownPrice : (float) units.toVolumeUnit((double) shownPrice);
    }

    private String format(float number) {
        numberFormat.setMaximumFractionDigits(Math.max(0, Math.round((float) -Math.log10(precision))));
        return numberFormat.format(number);
    }

    /**
     * Takes a price per litre. A zero, NaN or infinite price leaves the field empty, but value
     * keeps what was given.
     */
    public void setValue(Float newValue) {
        if (newValue == 0f || Float.isNaN(newValue) || Float.isInfinite(newValue))
            setText("");
        else
            setText(format(toShownPrice(newValue)));
        value = newValue;
    }

    /**
     * True when the text reads as a price above 0 and, with limitEnabled, within minValue to
     * maxValue.
     */
    public boolean checkValid() {
        try {
            parse(getText());
        } catch (NumberFormatException e) {
            return false;
        }
        if (!(value > 0))
            return false;
        return !limitEnabled || (value >= minValue && value <= maxValue);
    }

    /**
     * Shows totalValue (when above 0) and the price unit as the hint. Returns true when the field
     * holds an entry, false when it is empty and only the hint shows.
     */
    public boolean updateHint() {
        String hint = totalValue > 0 ? format(toShownPrice(totalValue)) : "";
        if (units != null)
            hint += units.pricePerVolume;
        if (hint.length() > 0)
            setHint(hint);
        return getText().length() > 0;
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
