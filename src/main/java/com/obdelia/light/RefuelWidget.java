/*
 * Home screen widget that opens ActivityRefueling for the currently selected car. Each onUpdate
 * reads the selected index from the default shared preferences, loads every car from CarDatabase,
 * picks one with the index clamped to the list, and attaches a PendingIntent carrying that car to
 * every widget instance. When there are no cars, a default CarItem is used.
 */
package com.obdelia.light;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;

import java.util.ArrayList;
import java.util.Collections;

public class RefuelWidget extends AppWidgetProvider 
{
	CarItem selectedCar;
	private CarDatabase database;
	int selectedCarIndex = 0;
	String defaultCarName = "moj_samochod";
	ArrayList<CarItem> carItems = new ArrayList<CarItem>();
	private static final String logTag = "RefuelWidget";
	/**
	 * Always true here, so every intent carries the holo_dark extra.
	 */
	private boolean showDarkTheme = true;
	public static String actionReceiverName = "ActionReceiverWidget";
    public static String actionRefuel = "ACTION_R"; 
    
    /**
     * Reads the index stored under current_car_key, defaulting to 0 when nothing was stored.
     */
    private void loadSelectedCarIndex(Context context)
    {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		//stored index of selected car
		selectedCarIndex = prefs.getInt("current_car_key", 0);
    }
    
	@Override
	public void onAppWidgetOptionsChanged( Context context, AppWidgetManager appWidgetManager, 
	         int appWidgetId, Bundle newOptions) 
	{
		loadSelectedCarIndex(context);
		super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
	}

    @Override
    public void onReceive(Context context, Intent intent) 
    {
    	super.onReceive(context, intent);
    }
	
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) 
	{
		// The database is opened and closed within this call, and carItems is cleared so only this
		// read's cars remain.
		final int N = appWidgetIds.length;
		RemoteViews views;
		
		loadSelectedCarIndex(context);
		
		database = new CarDatabase(context);
		database.open();
		carItems.clear();
		
		Cursor c = database.queryCars();
		// On an empty cursor moveToFirst leaves it after the last row, so the loop below does not
		// run.
		c.moveToFirst();
		
		try//for empty cursor
		{
			while(c.isAfterLast() == false)
			{
				Long carItemId = c.getLong(c.getColumnIndexOrThrow("_car_id"));
				String carItemName = c.getString(c.getColumnIndexOrThrow("car_name"));
				String carItemAliasName = c.getString(c.getColumnIndexOrThrow("car_alias_name"));
				String carItemDescription = c.getString(c.getColumnIndexOrThrow("car_desctription"));
				Refueling.Algorithm carItemAlgorithm = Refueling.Algorithm.fromValue(c.getInt(c.getColumnIndexOrThrow("car_algoritm")));
				Long carItemInitialMillage = c.getLong(c.getColumnIndexOrThrow("car_initial_millage"));
				Long carItemTraveledDistance = c.getLong(c.getColumnIndexOrThrow("car_traveled_distance"));
				float carItemRelativeVolume = c.getFloat(c.getColumnIndexOrThrow("car_relative_volume"));
				int carItemEnableRelativeVolume = c.getInt(c.getColumnIndexOrThrow("car_enable_relative_volume"));
				String carItemChartPreferences = c.getString(c.getColumnIndexOrThrow("car_chart_preferences"));
				String carItemStatisticsTablePreferences = c.getString(c.getColumnIndexOrThrow("car_statistics_table"));
				
				CarItem carItem = new CarItem(carItemId, carItemName, carItemAliasName, 
						carItemDescription, carItemAlgorithm,
						carItemInitialMillage, carItemTraveledDistance, carItemRelativeVolume,carItemEnableRelativeVolume, carItemChartPreferences, carItemStatisticsTablePreferences);
				carItems.add(carItem);
				c.moveToNext();
			}
			// After reversing, the stored index counts from the last database row. With 3 cars and
			// a stored index of 5, the index is clamped to 2; with no cars it becomes -1, so get
			// throws and the catch takes over.
			Collections.reverse(carItems);//reverse the order read from the database
		    	if (selectedCarIndex >= carItems.size())
		    	{
		    		selectedCarIndex = carItems.size() - 1;
		    	}
		    selectedCar = carItems.get(selectedCarIndex);
		}
		catch(Exception ex)
		{
			// Any failure inside the try, including a missing column, leads to this default car.
			selectedCar = new CarItem(context);//create with default values when no car record is in the database
			selectedCarIndex = 0;
		}
		
		c.close();
		database.close();
		
        // Every widget instance gets the same intent and the same car, replacing the extras of
        // the intent made by an earlier update.
        for (int i=0; i<N; i++) 
        {
            int appWidgetId = appWidgetIds[i];

            // Create an Intent to launch Activity
            Intent intent = new Intent(context, ActivityRefueling.class);
    		intent.putExtra("current_car_key", selectedCar);
    		intent.putExtra("refueling_from_widget", "test");
    		
    		if (showDarkTheme)
    		{
	    		intent.putExtra("holo_dark", "holo_dark");
    		}
    		
    		// Request code 0 and FLAG_UPDATE_CURRENT make all instances share one PendingIntent
    		// whose extras are updated in place.
    		PendingIntent mainActivityIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            
            views = new RemoteViews(context.getPackageName(), R.layout.refuel_widget);
            views.setOnClickPendingIntent(R.id.refuel_widget_small_image, mainActivityIntent);
            
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
	}	
};
