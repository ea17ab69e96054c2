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
 * A fuel volume field. value is in litres; the text is in the user's volume unit. The hint shows
 * the initial value (the previous volume) with the unit. Valid entries lie within the range that
 * setRange gives, in litres.
 */
public class EditTextVolume extends EditText implements Observer {

    Float value = 0f;
    private Float initialValue = 0f;
    private float minValue = 0f;
    private float maxValue = Float.MAX_VALUE;
    private UnitPreferences units;

    private final DecimalFormat numberFormat = new DecimalFormat("0.##");

    public EditTextVolume(Context context, AttributeSet attrs) {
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
                    value = toLitres(parse(s));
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

    private float toShownVolume(float litres) {
        return units == null ? litres : (float) units.toVolumeUnit((double) litres);
    }

    private float toLitres(float shownVolume) {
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
     * Takes litres. A zero, NaN or infinite volume leaves the field empty, but value keeps what
     * was given.
     */
    public void setValue(Float newValue) {
        if (newValue == 0f || Float.isNaN(newValue) || Float.isInfinite(newValue))
            setText("");
        else
            setText(numberFormat.format(toShownVolume(newValue)));
        value = newValue;
    }

    /**
     * True when the text reads as a volume within the range.
     */
    public boolean checkValid() {
        try {
            parse(getText());
        } catch (NumberFormatException e) {
            return false;
        }
        return value >= minValue && value <= maxValue;
    }

    /**
     * Shows the initial value (when above 0) and the volume unit as the hint. Returns true when
     * the field holds an entry, false when it is empty and only the hint shows.
     */
    public boolean updateHint() {
        String hint = initialValue > 0 ? numberFormat.format(toShownVolume(initialValue)) : "";
        if (units != null)
            hint += units.volumeUnit;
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
