/*
 * Holds the unit labels chosen in the app's default shared preferences, and converts values
 * between kilometres, litres and litres per 100 km and the chosen units. Defaults come from string
 * resources; loadPreferences then overrides them and notifies Observable observers, and reload
 * simply runs it again. Distance conversions go by distanceUnit, while volume and consumption
 * conversions go by the raw strings volumeSetting and consumptionSetting. Those strings must
 * therefore match the preference values exactly.
 */
package com.obdelia.light;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Observable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class UnitPreferences extends Observable {
	Context context;
	
	public String distanceUnit;	
	public String volumeUnit;
	public String consumptionUnit;
	public String currencySymbol;
	public String opinionUnit;
	
	public String pricePerVolume;
	public String pricePerDistance;
	
	public String volumeSetting;
	public String consumptionSetting;
	
	public UnitPreferences(Context context) {
		this.context = context;
		
		volumeUnit = context.getString(R.string.unit_volume);
		volumeSetting = volumeUnit;
		consumptionSetting = context.getString(R.string.unit_petrol_consumption);
		consumptionUnit = context.getString(R.string.unit_petrol_consumption);
		currencySymbol = context.getString(R.string.unit_prize);
		distanceUnit = context.getString(R.string.unit_distance);
		opinionUnit = context.getString(R.string.unit_opinion);
		
		// Recomputed at the end of loadPreferences, once the stored units are known.
		pricePerVolume = currencySymbol + "/" + volumeUnit;
		pricePerDistance = currencySymbol + "/" + distanceUnit;
		
		loadPreferences();
	}
	
	
	
	private void loadPreferences() {
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);

		String currencySetUp = sharedPref.getString("currencyList", context.getString(R.string.unit_prize));
		
		String symbol;
		
		// the currency symbol is the text between the parentheses
		try {
			// The greedy group takes everything from the first "(" to the last ")", so "Dollar
			// ($)" gives "$". With no match, group throws and the symbol falls back to "$".
			Pattern pattern = Pattern.compile("\\((.*)\\)");
			Matcher matcher = pattern.matcher(currencySetUp);
			matcher.find();
			symbol = matcher.group(1);
		}
		catch (Exception e)
		{
			symbol = "$";
		}
					
		// The checks are not exclusive. Any symbol containing "$", such as "US$", is cut to "$",
		// and the pound case writes currencySymbol directly.
		if (symbol.contains("$")) 
			symbol = "$";
		if (symbol.contains("\u20AC"))
			symbol = "\u20AC";
		if (symbol.contains("\u00A3"))
			currencySymbol = "\u00A3";		
		else
			currencySymbol = symbol;
		
		distanceUnit = sharedPref.getString("millageList", context.getString(R.string.unit_distance));
		
		volumeSetting = sharedPref.getString("volumeList", context.getString(R.string.unit_volume));
		// Only "l" keeps litres; "gal us", "gal uk" or any other value shows "gal".
		if (volumeSetting.compareTo("l") == 0) {	
			volumeUnit = "l";
		} else
			volumeUnit = "gal";
		 
		consumptionSetting = sharedPref.getString("fuelefficiencyList", context.getString(R.string.unit_petrol_consumption));
		
		// Later matches override earlier ones, and a setting that matches none leaves
		// consumptionUnit at its previous value.
		if (consumptionSetting.contains("MPG"))
			consumptionUnit = "MPG";
		if (consumptionSetting.contains("GPHM"))
			consumptionUnit = "GPHM";
	
		if (consumptionSetting.contains("GP10K"))
			consumptionUnit = "GP10K";
		if (consumptionSetting.contains("l/100km"))
			consumptionUnit = "l/100km";
		if (consumptionSetting.contains("km/l"))
			consumptionUnit = "km/l";
		
		pricePerVolume = currencySymbol + "/" + volumeUnit;
		pricePerDistance = currencySymbol + "/" + distanceUnit;
		
		// Observable only notifies after setChanged. During the constructor no observer can be
		// registered yet, so the first notification reaches nobody.
		setChanged();
		notifyObservers();
	}
	
	/**
	 * @param kilometres
	 * @return distance in miles
	 */
	public static double kmToMiles(double kilometres) {
    	return kilometres / 1.6093; 
    }
	
	/**
	 * Uses the same 1.6093 factor as kmToMiles, so the two methods are inverses.
	 */
	public static float milesToKm(float miles) {
    	return miles * 1.6093f; 
    }
	
	/**
	 * The input is in kilometres: 16.093 km gives 10 when distanceUnit is "mi". Any other unit
	 * returns the value unchanged.
	 */
	public final double convertDistance(double distance)
	{
		if (distanceUnit.compareTo("km") == 0)
			return distance;
		if (distanceUnit.compareTo("mi") == 0)
			return distance/1.6093;
					
		return distance;
	}
		
	public final float convertDistance(float distance)
	{
		if (distanceUnit.compareTo("km") == 0)
			return distance;
		if (distanceUnit.compareTo("mi") == 0)
			return distance/1.6093f;
					
		return distance;
	}
	
	public final void reload() {
		loadPreferences();
	}
	
	/**
	 * 10 litres give 2.6417 US gallons or 2.1997 UK gallons, and an unknown setting returns the
	 * litres unchanged.
	 */
	public final double toVolumeUnit(double litres)
	{
		if (volumeSetting.compareTo("l") == 0)
			return litres;
		if (volumeSetting.compareTo("gal us") == 0)
			return litres*0.26417205d;
		if (volumeSetting.compareTo("gal uk") == 0)
			return litres*0.21996919d;
		
		return litres;
	}
	
	public final float toVolumeUnit(float litres)
	{
		if (volumeSetting.compareTo("l") == 0)
			return litres;
		if (volumeSetting.compareTo("gal us") == 0)
			return litres * (float) 0.26417205;
		if (volumeSetting.compareTo("gal uk") == 0)
			return litres * (float) 0.21996918;
		
		return litres;
	}
		
	
	/**
	 * The argument is in the chosen unit, so 1 US gallon gives about 3.785 litres.
	 */
	public final double toLitres(double litres)
	{
		if (volumeSetting.compareTo("l") == 0)
			return litres;
		if (volumeSetting.compareTo("gal us") == 0)
			return litres / 0.26417205d;
		if (volumeSetting.compareTo("gal uk") == 0)
			return litres / 0.21996919d;
		
		return litres;
	}
	
	public final float toLitres(float litres)
	{
		if (volumeSetting.compareTo("l") == 0)
			return litres;
		if (volumeSetting.compareTo("gal us") == 0)
			return litres / (float) 0.26417205;
		if (volumeSetting.compareTo("gal uk") == 0)
			return litres / (float) 0.21996918;
		
		return litres;
	}
	
	/**
	 * The input is litres per 100 km. km/l is 100 / c, so 5 gives 20, and non-positive input gives
	 * 0. MPG divides a constant by c, so 10 gives about 23.52 MPG US. GPHM converts litres to
	 * gallons and kilometres to miles, so 10 gives about 4.25 US, and GP10K is that value times
	 * 100.
	 */
	public final double toDisplayConsumption(double consumption)
	{
		if (consumptionSetting.compareTo("l/100km") == 0)
			return consumption;
		if (consumptionSetting.compareTo("km/l") == 0)
			return consumption > 0 ? 1/consumption*100: 0;
		if (consumptionSetting.compareTo("MPG US") == 0)
			return 235.22102355957031d/consumption;
		if (consumptionSetting.compareTo("MPG UK") == 0)
			return 282.48873901367188d/consumption;
		if (consumptionSetting.compareTo("GPHM US") == 0)
			return (consumption * 0.2641720473766327d) / 0.6213881969451904d;
		if (consumptionSetting.compareTo("GPHM UK") == 0)
			return (consumption * 0.21996918320655823d) / 0.6213881969451904d;
		if (consumptionSetting.compareTo("GP10K US") == 0)
			return ((consumption * 0.2641720473766327d) / 0.6213881969451904d)*100;
		if (consumptionSetting.compareTo("GP10K UK") == 0)
			return ((consumption * 0.21996918320655823d) / 0.6213881969451904d)*100;
		
		return consumption;
	}

	/**
	 * Inverse of toDisplayConsumption, returning litres per 100 km: 23.52 MPG US gives about 10,
	 * and so does 4.25 GPHM US.
	 */
	public final float toStandardConsumption(float consumption)
	{
		if (consumptionSetting.compareTo("l/100km") == 0)
			return consumption;
		if (consumptionSetting.compareTo("km/l") == 0)
			return consumption > 0 ? 1/consumption*100: 0;
		if (consumptionSetting.compareTo("MPG US") == 0)
			return 235.221017f/consumption;
		if (consumptionSetting.compareTo("MPG UK") == 0)
			return 282.488739f/consumption;
		if (consumptionSetting.compareTo("GPHM US") == 0)
			return (consumption * 0.6213881969451904f) / 0.2641720473766327f;
		if (consumptionSetting.compareTo("GPHM UK") == 0)
			return (consumption * 0.6213881969451904f) / 0.21996918320655823f;
		if (consumptionSetting.compareTo("GP10K US") == 0)
			return ((consumption * 0.6213881969451904f) / 0.2641720473766327f)/100;
		if (consumptionSetting.compareTo("GP10K UK") == 0)
			return ((consumption * 0.6213881969451904f) / 0.21996918320655823f)/100;

		
		return consumption;
	}

	/**
	 * Inverse of convertDistance: 10 mi gives 16.093 km, and other units pass through unchanged.
	 */
	public final float toKilometres(float distance)
	{
		if (distanceUnit.compareTo("km") == 0)
			return distance;
		if (distanceUnit.compareTo("mi") == 0) // compare returns 0 if equals
			return distance*1.6093f;
			
		return distance;
	}

	
}
