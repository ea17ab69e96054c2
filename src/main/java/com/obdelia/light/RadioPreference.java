/*
 * A preference row with two radio buttons that choose between the reserve and full refueling
 * algorithms, keeping the choice in a static field instead of a stored preference value.
 * PreferencesActivity seeds that field with setSelectedAlgorithm before the view is built and
 * reads it back with getSelectedAlgorithm; each button's listener writes the field and shows the
 * matching description when it is checked.
 */
package com.obdelia.light;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

public class RadioPreference extends Preference
{
	static String chooseAlgorithmKey = "choose_algoritm";
	static String reserveAlgorithmKey = "algoritm_reserve";
	static String fullAlgorithmKey = "algoritm_full";
	/**
	 * Replaced with localized text by the attribute-set constructor; the one-argument constructor
	 * keeps these defaults.
	 */
	static String reserveDescription = "algoritm_reserve";
	static String fullDescription = "algoritm_full";
	private RadioButton reserveButton;
	private RadioButton fullButton;
	TextView descriptionView;
	ViewGroup parentGroup = null;
	int backgroundColor = 0;
	
	/**
	 * Static, so every instance and PreferencesActivity share one value, which starts as full.
	 */
	private static Refueling.Algorithm selectedAlgorithm = Refueling.Algorithm.full;

	public static Refueling.Algorithm getSelectedAlgorithm() 
	{
		return selectedAlgorithm;
	}

	public static void setSelectedAlgorithm(Refueling.Algorithm selectedAlgorithm) 
	{
		RadioPreference.selectedAlgorithm = selectedAlgorithm;
	}

	public RadioPreference(Context context) 
	{
		super(context);
	}

	public RadioPreference(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		reserveDescription = context.getString(R.string.radio_alg_reserve_text);
		fullDescription = context.getString(R.string.radio_alg_full_text);
	}

	@Override
    protected View onCreateView(ViewGroup parent)
    {
		LayoutInflater li = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The parent is remembered and painted with backgroundColor, which is 0 unless set
		// elsewhere.
		View view = li.inflate(R.layout.radio_preference, null);
		parentGroup = parent;
		parentGroup.setBackgroundColor(backgroundColor);

		getSharedPreferences();

		descriptionView = (TextView) view.findViewById(R.id.algoritm_desctription);
		reserveButton = (RadioButton) view.findViewById(R.id.algoritm_reserve_button);
		
		// The listeners are attached before the initial setChecked below, so the current choice
		// also fills the description.
		reserveButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton button, boolean isChecked)
			{
				if (isChecked)
				{
					selectedAlgorithm = Refueling.Algorithm.reserve;
					descriptionView.setText(reserveDescription);
				}
			}});

		fullButton = (RadioButton) view.findViewById(R.id.algoritm_full_button);
		fullButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton button, boolean isChecked)
			{
				if (isChecked)
				{
					selectedAlgorithm = Refueling.Algorithm.full;
					descriptionView.setText(fullDescription);
				}
			}});
        
		if (selectedAlgorithm == Refueling.Algorithm.reserve)
		{
			reserveButton.setChecked(true);
		}
		if (selectedAlgorithm == Refueling.Algorithm.full)
		{
			fullButton.setChecked(true);
		}

		return (view);
    }
}
