/*
 * Shows a choice between the reserve and full-tank algorithms and reports the pick through
 * AlgorithmListener when OK is pressed. The constructor does all the setup: it inflates the
 * layout, loads the localized descriptions, wires the OK button and both radio listeners, then
 * checks the radio that matches the given algorithm. selectedAlgorithm is the state shared by the
 * radio listeners, the OK handler and setAlgorithm.
 */
package com.obdelia.light;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

/**
 * Custom dialog for choosing algorithms.
 * 
 */
final public class AlgorithmDialog extends Dialog {

	public interface AlgorithmListener {

		/**
		 * Called once, on OK, with the algorithm selected at that moment.
		 */
		void onAlgorithmSelected(Refueling.Algorithm algorithm);
	}

	Context context;
	AlgorithmListener listener;

	TextView descriptionView;
	private Button okButton;
	private RadioButton radioReserve;
	private RadioButton radioFull;

	Refueling.Algorithm selectedAlgorithm = Refueling.Algorithm.reserve;

	/**
	 * Static, so every dialog instance shares these values; the constructor overwrites both
	 * descriptions with localized text.
	 */
	static String
	choiceKey = "choose_algoritm",
	reserveKey = "algoritm_reserve",
	fullKey = "algoritm_full",
	reserveDescription = "algoritm_reserve",
	fullDescription = "algoritm_full";

	public AlgorithmDialog(final Context context, Refueling.Algorithm algorithm, AlgorithmListener listener) {
		super(context);
		this.context = context;
		this.selectedAlgorithm = algorithm;

		// Window features must be requested before setContentView, so this call has to come first.
		this.requestWindowFeature(Window.FEATURE_LEFT_ICON); // Windows with icon
		this.setContentView(R.layout.first_refueling);

		reserveDescription = context.getString(R.string.radio_alg_reserve_text);
		fullDescription = context.getString(R.string.radio_alg_full_text);

		okButton = (Button) findViewById(R.id.first_refueling_ok_button);
		this.listener = listener;

		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener runs before the dialog closes, so it sees the final selection.
				AlgorithmDialog.this.listener.onAlgorithmSelected(selectedAlgorithm);
				AlgorithmDialog.this.cancel();
			}
		});

		this.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON,
				R.drawable.ic_laucherstacjeb);

		this.setTitle(context.getString(R.string.app_name));
		
		descriptionView = (TextView) findViewById(R.id.algoritm_desctription);

		// radio buttons
		radioReserve = (RadioButton)findViewById(R.id.algoritm_reserve_button);
		radioReserve.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Fires on both check and uncheck, so only the newly checked button updates the
				// selection and description.
				if (isChecked) {
					selectedAlgorithm = Refueling.Algorithm.reserve;
					descriptionView.setText(reserveDescription);
				}
			}
		});
		
		radioFull = (RadioButton)findViewById(R.id.algoritm_full_button);
		radioFull.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					selectedAlgorithm = Refueling.Algorithm.full;				
					descriptionView.setText(fullDescription);
				}
			}
		});
		
		// initial values
		if (this.selectedAlgorithm == Refueling.Algorithm.reserve) {
			radioReserve.setChecked(true);
		} 
		// If the algorithm matches neither constant (for example null), no radio is checked and
		// the layout's own description stays.
		if (this.selectedAlgorithm == Refueling.Algorithm.full) {
			radioFull.setChecked(true);
		}
	}

	/**
	 * Moves an already built dialog to another algorithm; checking the radio fires its listener,
	 * which refreshes the description.
	 */
	public void setAlgorithm(Refueling.Algorithm algorithm) {
		this.selectedAlgorithm = algorithm;
		
		// initial values
		if (this.selectedAlgorithm == Refueling.Algorithm.reserve) {
			radioReserve.setChecked(true);
		} 
		if (this.selectedAlgorithm == Refueling.Algorithm.full) {
			radioFull.setChecked(true);
		}
	}
	
	@Override
	public void cancel() {
		super.cancel();
	}
}
