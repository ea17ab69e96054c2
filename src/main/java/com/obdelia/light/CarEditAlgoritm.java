/*
 * A preference-like row that shows the chosen refuelling algorithm and opens AlgorithmDialog when
 * tapped. The algorithm field starts as full and the summary mirrors it. The dialog's callback
 * stores the new choice and rewrites the summary, so the field and the text stay in step.
 */
package com.obdelia.light;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public class CarEditAlgoritm extends LinearLayout {
    Refueling.Algorithm algorithm = Refueling.Algorithm.full;
    TextView summary;
    TextView title;
    LinearLayout layout;
    AlgorithmDialog algorithmDialog;

    public CarEditAlgoritm(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.pseudo_preference, null);
        title = (TextView) view.findViewById(R.id.title);
        summary = (TextView) view.findViewById(R.id.summary);
        title.setText(R.string.algoritm_header);
        layout = (LinearLayout) view.findViewById(R.id.pseudopreference_layout);
        addView(view, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // Field initializers run before the constructor body, so this branch always shows the full
        // summary.
        if(algorithm == Refueling.Algorithm.reserve) summary.setText(R.string.radio_alg_reserve);
        else summary.setText(R.string.radio_alg_full);

        // Built once and seeded with the value at construction time. Later choices reach this view
        // only through the callback.
        algorithmDialog = new AlgorithmDialog(context, algorithm, new AlgorithmDialog.AlgorithmListener() {
            @Override
            public void onAlgorithmSelected(Refueling.Algorithm algorithm) {
                CarEditAlgoritm.this.algorithm = algorithm;
                if(CarEditAlgoritm.this.algorithm == Refueling.Algorithm.reserve) summary.setText(R.string.radio_alg_reserve);
                else summary.setText(R.string.radio_alg_full);
            }
        });
        // Only taps on the inner layout open the dialog, not taps on this outer container.
        layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                algorithmDialog.show();
            }
        });
    }
}
