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
 * A number field with no unit conversion: the refuel cost and the expense amount. value follows
 * the text (an empty or unreadable text gives 0). The hint shows totalValue, the previous cost,
 * with the currency symbol once units are set. minValue, maxValue and pending are read by the
 * screen, which checks the range itself while pending is set. The price, volume and distance
 * fields convert between value and the shown text through toShown and fromShown.
 */
public class EditTextPlain extends EditText implements Observer {

    Float value = 0f;
    Float totalValue = 0f;
    float minValue = 0f;
    float maxValue = Float.MAX_VALUE;
    boolean pending = false;
    UnitPreferences units;

    final DecimalFormat numberFormat = new DecimalFormat("0.##");

    public EditTextPlain(Context context, AttributeSet attrs) {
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
                    value = fromShown(parse(s));
                } catch (NumberFormatException e) {
                    value = 0f;
                }
            }
        });
    }

    // The locale's comma, which LocaleDecimalKeyListener lets through, reads as the decimal point.
    static Float parse(CharSequence text) {
        return Float.valueOf(text.toString().trim().replace(',', '.'));
    }

    /** value as the text shows it. */
    float toShown(float stored) {
        return stored;
    }

    /** The text's number as value keeps it. */
    float fromShown(float shown) {
        return shown;
    }

    /** The previous value, shown in the hint. */
    Float hintValue() {
        return totalValue;
    }

    String hintUnit() {
        return units.currencySymbol;
    }

    String format(float number) {
        return numberFormat.format(number);
    }

    /**
     * A zero, NaN or infinite number leaves the field empty, but value keeps what was given.
     */
    public void setValue(Float newValue) {
        if (newValue == 0f || Float.isNaN(newValue) || Float.isInfinite(newValue))
            setText("");
        else
            setText(format(toShown(newValue)));
        value = newValue;
    }

    /**
     * True when the text reads as a number.
     */
    public boolean checkValid() {
        try {
            parse(getText());
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Shows hintValue (when above 0) and hintUnit as the hint. Returns true when the
     * field holds an entry, false when it is empty and only the hint shows.
     */
    public boolean updateHint() {
        String hint = hintValue() > 0 ? format(toShown(hintValue())) : "";
        if (units != null)
            hint += hintUnit();
        if (hint.length() > 0)
            setHint(hint);
        return getText().length() > 0;
    }

    @Override
    public void update(Observable observable, Object data) {
        updateHint();
    }
}
