/*
 * Fills in missing or invalid settings in the default shared preferences on first run. The
 * constructor derives a currency label from the default locale. initPreferences then sets the
 * algorithm, fixes the tank capacity, and, if any unit setting is missing, shows a first-run
 * notice and writes per-country unit defaults.
 */
package com.obdelia.light;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;

import java.util.ArrayList;
import java.util.Currency;
import java.util.Locale;

/**
 * 
 * First run obdelia preference intitalizer.
 */
final public class PreferenceInitializer {

	Context context;
	Currency currency;
	Locale locale;
	String currencyLabel = "";

	/**
	 * The label joins the country name and currency symbol, for example "Poland (zł)".
	 * Currency.getInstance throws for a locale without a country, and any such failure leaves the
	 * label as "$".
	 */
	PreferenceInitializer(Context cnt) {
		this.context = cnt;
		locale = Locale.getDefault();
		try {
			currency = Currency.getInstance(locale);
			currencyLabel = locale.getDisplayCountry() + " (" + currency.getSymbol() + ")";
		} catch (Exception e) {
			currencyLabel = "$";
		}
	}

	public void initPreferences() {

		// "null" is the default for a missing key, so any stored value containing that text is
		// treated as unset.
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context); 

		// fuel usage algorithm
		String valueAmount = preferences.getString(RadioPreference.chooseAlgorithmKey, "null");
		SharedPreferences.Editor editor = preferences.edit();
		if (valueAmount.contains("null")) {
			editor.putString(RadioPreference.chooseAlgorithmKey, RadioPreference.reserveAlgorithmKey);
			editor.commit();
		}

		// fuel capacity
		valueAmount = preferences.getString("fuelCapacity", "40");
		Float valueFuelCapacity = 0f;
		try {
			valueFuelCapacity = Float.parseFloat(valueAmount);
			if (valueFuelCapacity > 1000.0f || valueFuelCapacity < 1.0f) {
				editor.putString("fuelCapacity", "40");
			}

		} catch (Exception e) {
			// Unparseable text is replaced by 40.
			editor.putString("fuelCapacity", "40");     
		}
		// Commits the capacity change on the same editor that was already committed for the
		// algorithm.
		editor.commit();
		
		// cost/units currency/volume/distance
		SharedPreferences unitSettings = PreferenceManager.getDefaultSharedPreferences(context); 
		ArrayList<String> values = new ArrayList<String>();
		values.add(unitSettings.getString("currencyList", "null"));
		values.add(unitSettings.getString("millageList", "null"));
		values.add(unitSettings.getString("volumeList", "null"));
		values.add(unitSettings.getString("fuelefficiencyList", "null"));

		// False as soon as any one of the four unit keys is unset. A single missing key rewrites
		// all four.
		boolean allNotNull = true;
		for (String value : values) {
			if (value.contains("null")) { allNotNull = false; }
		}

		if (allNotNull == false) {
			// The notice does not block, so the defaults below are written while it is still on
			// screen.
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle(context.getString(R.string.app_name))
			.setMessage(context.getString(R.string.first_run_info))
			.setIcon(R.drawable.ic_laucherstacjeb)
			.setCancelable(true)
			.setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});
			AlertDialog alert = builder.create();
			alert.show();
		}

		// defaults depending on the locale country
		if (allNotNull == false) {

			// US and UK use contains, and Poland uses an exact match. Locale.UK has country "GB".
			// Each branch overwrites the algorithm set above, so on first run Poland gets reserve
			// and every other country gets full.
			if (locale.getCountry().contains(Locale.US.getCountry())) {

				// US
				SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
				SharedPreferences.Editor unitEditor = pref.edit();
				unitEditor.putString("currencyList", currencyLabel);
				unitEditor.putString("millageList", "mi");
				unitEditor.putString("volumeList", "gal us");
				unitEditor.putString("fuelefficiencyList", "MPG US");

				unitEditor.putString(RadioPreference.chooseAlgorithmKey, RadioPreference.fullAlgorithmKey);
				unitEditor.commit();

			} else if (locale.getCountry().contains(Locale.UK.getCountry())) {

				// UK
				SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
				SharedPreferences.Editor unitEditor = pref.edit();
				unitEditor.putString("currencyList", currencyLabel);
				unitEditor.putString("millageList", "mi");
				unitEditor.putString("volumeList", "l");
				unitEditor.putString("fuelefficiencyList", "MPG UK");
				unitEditor.putString(RadioPreference.chooseAlgorithmKey, RadioPreference.fullAlgorithmKey);
				unitEditor.commit();

			} else if (locale.getCountry().compareTo("PL") == 0) {

				// Poland
				SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
				SharedPreferences.Editor unitEditor = pref.edit();
				unitEditor.putString("currencyList", currencyLabel);
				unitEditor.putString("millageList", "km");
				unitEditor.putString("volumeList", "l");
				unitEditor.putString("fuelefficiencyList", "l/100km");
				unitEditor.putString(RadioPreference.chooseAlgorithmKey, RadioPreference.reserveAlgorithmKey);
				unitEditor.commit();		    	

			} else {

				// other countries
				SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
				SharedPreferences.Editor unitEditor = pref.edit();
				unitEditor.putString("currencyList", currencyLabel);
				unitEditor.putString("millageList", "km");
				unitEditor.putString("volumeList", "l");
				unitEditor.putString("fuelefficiencyList", "l/100km");
				unitEditor.putString(RadioPreference.chooseAlgorithmKey, RadioPreference.fullAlgorithmKey);
				unitEditor.commit();
			}
		}
	}
}
