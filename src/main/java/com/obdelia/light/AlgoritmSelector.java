/*
 * A compound view that inflates algoritm_view, holding two radio buttons and a description that
 * follows the checked one. Each constructor call overwrites the shared static names and texts with
 * string resources, so all instances see the same values. Checking a button puts that option's
 * text into the description. Construction always ends with the reserve option checked.
 */
package com.obdelia.light;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

public class AlgoritmSelector extends LinearLayout {
    /**
     * These defaults are replaced by string resources as soon as any instance is built.
     */
    static String reserveName = "algoritm_reserve";
    static String fullName = "algoritm_full";
    static String chooseKey = "choose_algoritm";

    static String reserveText = "algoritm_reserve";
    static String fullText = "algoritm_full";

    private static String selectedName = reserveName;
    TextView description;
    private RadioButton reserveButton;
    private RadioButton fullButton;
    SelectionListener listener;

    public interface SelectionListener {
    }

    public AlgoritmSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
        reserveName = context.getString(R.string.radio_alg_reserve_name);
        fullName = context.getString(R.string.radio_alg_full_name);

        reserveText = context.getString(R.string.radio_alg_reserve_text);
        fullText = context.getString(R.string.radio_alg_full_text);


        LayoutParams params = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.algoritm_view, null);

        // Reset on every construction, so the check below always selects reserve. The full check
        // matches only when both resource names are equal.
        selectedName = reserveName;
        description = (TextView) view.findViewById(R.id.algoritm_desctription);
        reserveButton = (RadioButton) view.findViewById(R.id.algoritm_reserve_button);
        reserveButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                if(checked) {
                    description.setText(reserveText);
                    if(listener != null) {
                        Refueling.Algorithm level = Refueling.Algorithm.reserve;
                    }
                }
            }
        });
        fullButton = (RadioButton) view.findViewById(R.id.algoritm_full_button);
        fullButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                if(checked) {
                    description.setText(fullText);
                    if(listener != null) {
                        Refueling.Algorithm level = Refueling.Algorithm.full;
                    }
                }
            }
        });

        // This runs after both listeners are attached, so the check change also fills the
        // description.
        if(selectedName.compareTo(reserveName) == 0) reserveButton.setChecked(true);
        if(selectedName.compareTo(fullName) == 0) fullButton.setChecked(true);

        // Added at full width and wrapped height, with the inflated view as the only child.
        addView(view,params);
    }
}
