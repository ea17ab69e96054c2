/*
 * Lets the user create or edit one refueling record for a car, stored as a row in a fuel table of
 * CarDatabase. onCreate picks the mode from saved state or intent extras and loads the record
 * being edited, or the latest record as a template. It then wires up the price, cost and volume
 * edits, a distance controller, a rating spinner, the date and time pickers and optional GPS
 * capture. When price, cost or volume loses focus, fillMissingField derives one of the three from
 * the other two. Saving runs saveOrWaitForGps, then checkDistanceThenSave, then saveItem, which
 * validates the form, writes the row, updates the car's mileage and finishes with a result code,
 * while the lifecycle methods close and reopen the database around pauses and child activities.
 */
package com.obdelia.light;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.PlusOneButton;
import com.obdelia.light.model.RefuelingItem;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ActivityRefueling extends AppCompatActivity implements LocationListener,
		GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

	/**
	 * Bounds for the volume and price edits, applied in onCreate through setRange for volume and
	 * through precision and maxValue for price.
	 */
	static final Float MAX_VOLUME = 10000.0f;
	static final Float MIN_VOLUME = 0.1f;
	static final Float MAX_PRIZE  = 200000.0f;
	static final Float MIN_PRIZE = 0.001f;
	/**
	 * The cost bounds are the products of the price and volume bounds: 200000 × 10000 gives 2e9 as
	 * the maximum, and 0.001 × 0.1 gives 0.0001 as the minimum, both as float values.
	 */
	static final Float MAX_COST = MAX_PRIZE*MAX_VOLUME;
	static final Float MIN_COST = MIN_PRIZE*MIN_VOLUME;

	// Field whose value is taken as given when the other two are recomputed
	static final class FocusField{
		/**
		 * Plain int codes, so a single switch in fillMissingField can test them. NONE asks
		 * fillMissingField to work out the field from the current keyboard focus.
		 */
		public static final int 
		PRIZE = 1, COST = 2, VOLUME = 3, NONE = 4;
		private static final int [] VALUES = {PRIZE, COST, VOLUME, NONE};

		/**
		 * Returns a clone, so a caller that changes the array leaves the shared VALUES array
		 * unchanged.
		 */
		public static int [] values () {
			return VALUES.clone();
		}
	}

	/**
	 * Keys for the saved-instance bundle. onCreate also reads STATE_CURRENT_ITEM and
	 * STATE_ITEM_BEFORE as keys of the launching intent's extras.
	 */
	private static String
	STATE_CURRENT_ITEM = "current_item",
	STATE_ITEM_BEFORE  = "item_before",
	STATE_CURRENT_CAR  = "current_car",
	STATE_TOTAL_DISTANCE = "total_instance",
	STATE_MODE = "mode",
	STATE_SHOW_MESSAGE              = "refueling_message_to_show",
	STATE_POSITION_ESTABLISHED      = "position_established";

	/**
	 * Edit works on an existing row, Create starts a new row with a previous record as template,
	 * and NewUser starts a new row when the table has no record yet. The code is what
	 * onSaveInstanceState stores.
	 */
	enum UserMode {
		Edit(0), Create(1), NewUser(2);

		int code;

		UserMode (int code) {
			this.code = code;
		}

		/**
		 * Unknown codes fall through to NewUser, so only 0 and 1 map to Edit and Create.
		 */
		public static UserMode fromCode (int code) {
			switch (code) {
			case 0:
				return Edit;
			case 1:
				return Create;
			default:
				return NewUser;
			}
		}
	}

	private PlusOneButton plusOneButton;
	LinearLayout gpsLine;
	TextView gpsText;
	ProgressBar progressSpinner;
	SwitchCompat gpsSwitch;

	/**
	 * Static, so the values are shared by every instance of this activity in the process.
	 * loadPreferences fills both flags, and the GPS switch listener writes gpsEnabled directly.
	 */
	private static boolean gpsSwitchVisible = false;
	static boolean gpsEnabled = false;

	String errorValuesText;

	EditTextPrize prizeEdit;
	TextView prizeText;
	EditTextPlain costEdit;
	EditTextVolume volumeEdit;
	RatingSpinner ratingSpinner;
	RefuelDistanceController distanceForm;

	UnitPreferences units;

	Button
	dateButton,
	timeButton;

	String
	hintText,
	distanceLabel,
	volumeLabel,
	prizeLabel,
	errorHintsText;

	private boolean
	isFullType  = false,
	isReserveType = false;

	/**
	 * Starts from the car's algorithm in onCreate. It can change through the AlgorithmDialog for
	 * new users or after the preferences screen returns a changed car.
	 */
	Refueling.Algorithm refuelType = Refueling.Algorithm.full;

	Context activityContext;

	/**
	 * An id of -1 marks a record that is not yet in the table. saveItem treats both null and -1 as
	 * "insert a new row".
	 */
	Long
	currentItemId = -1L,
	itemBeforeId = null,
	secondaryId = null;

	CarItem
	car;

	private LocationManager locationManager = null;

	/**
	 * totalDistance is a boxed Float, and onCreate can set it to null when the intent lacks the
	 * total distance extra.
	 */
	Float
	defaultRating = 2.5f,
	totalDistance = 0.0f;
	
	String 
	information   = "";

	private RefuelingItem
	currentItem,
	itemBefore;

	boolean
	waitingForGps        = false,
	positionEstablished  = false;

	/**
	 * Coordinates of 0.0 and 0.0 mean no position; onCreate shows the "position established" label
	 * only when either coordinate is non-zero.
	 */
	private Double
	latitude  = 0.0,
	longitude = 0.0;

	boolean
	firstRefueling = false;

	CarDatabase database;

	NumberFormat numberFormat = NumberFormat.getInstance();

	/**
	 * dateTimeFormat produces the text written to the "date" column. dateFormat and timeFormat
	 * only format the labels of the date and time buttons.
	 */
	final SimpleDateFormat
	dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"),
	dateFormat     = new SimpleDateFormat("yy-MM-dd"),
	timeFormat     = new SimpleDateFormat("HH:mm");

	Date date = new Date();

	UserMode mode = UserMode.Edit;

	/**
	 * The default table name is used until onCreate takes the car's table, or the widget table
	 * from preferences when launched with the widget extra. loadPreferences overwrites
	 * widgetFuelTableName.
	 */
	String
	fuelTableName = "moj_samochod",
	widgetFuelTableName = fuelTableName;

	boolean showNewUserHint = true;

	private static final int
	GPS_SETTING_REQUEST_CODE   = 1,
	PREFERENCES_REQUEST_CODE   = 2;

	/**
	 * Builds a new App Indexing view action on each call. onStart and onStop each pass their own
	 * copy to start and end.
	 */
	private static com.google.firebase.appindexing.Action buildIndexAction () {
		return com.google.firebase.appindexing.builders.Actions.newView(
				"test", "android-app://com.obdelia.light/http/host/path"
				);
	}

	/**
	 * Reads one row by id into a RefuelingItem. A null id, a missing column or any other exception
	 * gives null. As a side effect it sets isReserveType and isFullType from the row's
	 * refuel_type, and buildItem later reads those flags.
	 */
	private RefuelingItem loadItem ( Long id ) {
		if (id == null) return null;
		Cursor cursor = null;

		try {

			cursor = database.getFuelRecord(fuelTableName, id);

			Float 
			volume   = cursor.getFloat(   cursor.getColumnIndexOrThrow( "volumes"  ) ),
			distance = cursor.getFloat(   cursor.getColumnIndexOrThrow( "distance" ) ),
			prize    = cursor.getFloat(   cursor.getColumnIndexOrThrow( "prize"    ) ),
			rating   = cursor.getFloat(   cursor.getColumnIndexOrThrow( "rating"   ) );

			String
			date = cursor.getString(cursor.getColumnIndexOrThrow( "date" )),
			stationName = cursor.getString(cursor.getColumnIndexOrThrow( "information" ));

			Double
			latitude  = cursor.getDouble( cursor.getColumnIndexOrThrow(  "gps_latitude"  ) ),
			longitude = cursor.getDouble( cursor.getColumnIndexOrThrow(  "gps_longitude" ) );

			Integer 
			refuelType = cursor.getInt(cursor.getColumnIndexOrThrow("refuel_type"));
			
			// Code 10 sets both flags, because it is in both checks. Code 11 sets only the reserve
			// flag, 0 sets only the full flag, and 1 sets neither.
			if (refuelType == 10 || refuelType == 11) {
				isReserveType = true;
			} else {
				isReserveType = false;
			}

			if (refuelType == 0 || refuelType == 10) {
				isFullType = true;
			} else {
				isFullType = false;
			}

			return  new RefuelingItem(id, distance, volume, date, prize, rating, stationName, latitude, longitude, refuelType);
		} catch (Exception e) {
			return null;
		} finally {
			// The cursor is closed here, on both the successful return and the null return.
			if (cursor != null) cursor.close();
		}
	}

	/**
	 * Opens a date picker seeded from the current value of date. The chosen day is merged with the
	 * hour and minute already held, so picking a date leaves the time of day unchanged.
	 */
	private View.OnClickListener dateClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(date);

			DatePickerDialog datePickerDialog = new DatePickerDialog(ActivityRefueling.this,
					new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker datePickerView, int year, int month,
						int day) {
					// Keep the previously chosen time of day
					int
					hours   = date.getHours(),
					minutes = date.getMinutes();

					// Calendar.set with five arguments leaves the seconds and milliseconds of the
					// current moment in the instance, so these carry into date.
					Calendar chosenDate = Calendar.getInstance();

					chosenDate.set(year, month, day, hours, minutes);
					date = chosenDate.getTime();
					dateButton.setText(dateFormat.format(date));
				}
			},
					calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), 
					calendar.get(Calendar.DAY_OF_MONTH));
			datePickerDialog.show();
		} };

	/**
	 * Opens a 24-hour time picker seeded from date. The callback rebuilds date from its stored
	 * year, month and day plus the chosen hour and minute, so the calendar day is kept.
	 */
	private View.OnClickListener timeClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(date);
			int hour = calendar.get(Calendar.HOUR_OF_DAY), minute = calendar.get(Calendar.MINUTE);

			TimePickerDialog timePicker = new TimePickerDialog(ActivityRefueling.this, new TimePickerDialog.OnTimeSetListener() {
				@Override
				public void onTimeSet(TimePicker timePickerView, int chosenHour,
						int chosenMinute) {
					Calendar calendarRestored = Calendar.getInstance();
					calendarRestored.setTime(date);
					int 
					year  = calendarRestored.get(Calendar.YEAR),
					month = calendarRestored.get(Calendar.MONTH),
					day   = calendarRestored.get(Calendar.DAY_OF_MONTH);

					Calendar chosenTime = Calendar.getInstance();

					chosenTime.set(year, month, day, chosenHour, chosenMinute);
					date = chosenTime.getTime();
					timeButton.setText(timeFormat.format(date));
				}
			}, hour, minute, true);

			timePicker.show();
		}
	};

	/**
	 * Asks the user to confirm an unusual distance. Yes runs saveItem and No only closes the
	 * dialog. Because the dialog cannot be cancelled, one of the two buttons must be chosen.
	 */
	private void showConfirmDialog ( String distanceTitle, String distanceHint ) {
		AlertDialog.Builder ad = new AlertDialog.Builder(activityContext);
		ad.setTitle(distanceTitle)
		.setMessage(distanceHint)
		.setIcon(R.mipmap.ic_launcher).setCancelable(false)
		.setPositiveButton(activityContext.getString(R.string.yes), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int id) {
				saveItem();
				dialog.cancel();
			}
		})
		.setNegativeButton(activityContext.getString(R.string.no),new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int id) {
				dialog.cancel();
			}
		});
		AlertDialog alert = ad.create();
		alert.show();
	}

	/**
	 * Starts a position fix. If the GPS provider is off, the user is offered the location
	 * settings, and onActivityResult handles the return under GPS_SETTING_REQUEST_CODE. If the
	 * provider is on and permission is held, updates are requested with zero minimum time and
	 * distance, so the first fix reaches onLocationChanged. Without permission, the request result
	 * arrives in onRequestPermissionsResult.
	 */
	final void startGps () {
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		if ( !locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ) {
			stopGpsAnimation();
			final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

			AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

			LinearLayout layout = new LinearLayout(this);
			layout.setLayoutParams(new LinearLayout
					.LayoutParams(LinearLayout
							.LayoutParams.MATCH_PARENT, LinearLayout
							.LayoutParams.MATCH_PARENT));
			layout.setOrientation(LinearLayout.HORIZONTAL);
			alertDialog.setView(layout);

			alertDialog.setTitle("GPS")
			.setMessage(R.string.gps_settings_request)
			.setIconAttribute(android.R.attr.alertDialogIcon)
			.setCancelable(false)
			.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int id) {
					Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
					startActivityForResult(intent, GPS_SETTING_REQUEST_CODE);
				}
			})
			.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int id) {
					stopGpsAnimation();
					// Unchecking the switch runs its change listener, which stores false under
					// SAVE_POSITION_KEY and calls stopGps.
					gpsSwitch.setChecked(false);
					showSaveGpsHint();
					dialog.cancel();
				}
			});
			AlertDialog alert11 = alertDialog.create();
			alert11.show();
		} else {
			if ( hasLocationPermission() ) {
				locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
				waitingForGps = true;
				startGpsAnimation();
			} else {
				requestLocationPermission();
			}
		}

	}

	private void showGpsText ( int resId ) {
		gpsText.setText(ActivityRefueling.this.getResources().getString(resId));
	}

	final void showSaveGpsHint () {
		gpsText.setText(R.string.save_gps_position);
	}

	/**
	 * Only resets the label to the save hint and logs; the location listener stays registered.
	 */
	final void stopGpsAnimation () {
		showSaveGpsHint();
		Log.i ("Position", "Stop gsp animation");
	}

	/**
	 * Clears waitingForGps first, so a later save does not prompt to wait. The
	 * established-position label is kept when a fix was obtained. Updates are removed only while
	 * the permission is still granted.
	 */
	final void stopGps () {
		waitingForGps = false;
		if (!positionEstablished) showSaveGpsHint();
		if ( locationManager != null ) {
			if ( hasLocationPermission() ) {
				locationManager.removeUpdates(this);
			} else {
				stopGpsAnimation();
			}
		}
	}

	private void startGpsAnimation () {
		showGpsText(R.string.gps_localization_in_progress);
		Log.i ("Stop", "Start gsp animation");
	}

	/**
	 * Hides the GPS row and unchecks the switch. When the switch was checked, unchecking it also
	 * runs the listener installed in onCreate, which writes false to preferences before stopGps
	 * runs here.
	 */
	private void hideGpsControls () {
		gpsText.setVisibility( View.INVISIBLE );
		gpsSwitch.setVisibility( SwitchCompat.INVISIBLE );
		gpsLine.setVisibility( LinearLayout.INVISIBLE );
		gpsSwitch.setChecked(false);
		stopGps();
	}

	/**
	 * Assembles a RefuelingItem from the current form: volume, price, rating, the distance
	 * controller's computed distance, the date in storage format, the station text from the rating
	 * dialog and the held coordinates. The type spinner selection plus the flags left by the last
	 * loadItem call choose the stored refuel_type code.
	 */
	private RefuelingItem buildItem ( ) {
		Float fuelVolume = 0.0f;

		fuelVolume = volumeEdit.value;


		Float
		totalDistance = distanceForm.computeDistance(),
		price         = prizeEdit.value;

		String
		stringDate = dateTimeFormat.format(date);

		Float
		rating = ratingSpinner.adapter.rating;

		final int
		userSelection   = distanceForm.typeSpinner.getSelectedItemPosition(),
		realRoadDistance;

		// Spinner position 1 is treated as no real road distance, and every other position as a
		// real one.
		if ( userSelection == 1 )
			realRoadDistance = 0;
		else 
			realRoadDistance = 1;


		final int refuelType;

		// Example: with the reserve algorithm, spinner position 0 and isReserveType false, the
		// code is 0. With the full algorithm, spinner position 0 and isFullType true, the code is
		// 10. With the full algorithm, position 1 and isFullType false, the code is 1. Both flags
		// stay false when nothing was loaded.
		switch (this.refuelType) {
		case reserve:
			refuelType =
			(realRoadDistance == 1) ? 
					( (isReserveType) ? 10 : 0 ) : 
						( (isReserveType) ? 11 : 1 );
			break;
		case full:
			refuelType =
			(realRoadDistance == 1) ? 
					( (isFullType) ? 10 : 11 ) : 
						( (isFullType) ? 0 : 1 );
			break;
		default:
			refuelType = 0;
			break;
		}

		// The id is currentItemId, which is -1 for an unsaved record. saveItem relies on this
		// value to choose between update and insert.
		RefuelingItem item = new RefuelingItem(currentItemId, totalDistance, fuelVolume, stringDate, price, rating, 
				this.information, latitude, longitude, refuelType );
		item.setTotalDistance(distanceForm.totalDistance);
		
		return item;

	}

	/**
	 * When GPS capture is on and a fix is still pending, the user can wait, which keeps the form
	 * open, or save now with whatever coordinates are currently held. In every other case saving
	 * goes straight to the distance check.
	 */
	private void saveOrWaitForGps ( ) {
		if (gpsEnabled) {
			if ( waitingForGps ) {
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

				alertDialog.setTitle("GPS")
				.setMessage(R.string.gps_location_in_progress_text)
				.setIconAttribute(android.R.attr.alertDialogIcon)
				.setCancelable(false)
				.setPositiveButton(R.string.wait, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int id) {
						dialog.cancel();
					}
				})
				.setNegativeButton(R.string.save, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int id) {
						ActivityRefueling.this.checkDistanceThenSave();
						dialog.cancel();
					}
				});
				AlertDialog alert11 = alertDialog.create();
				alert11.show();
			} else {
				checkDistanceThenSave();
			}
		} else {
			checkDistanceThenSave();
		}
	}

	/**
	 * getValidatedDistance returns -1 to abort the save. Distances above 5000 need confirmation,
	 * with a message that depends on whether the odometer start value is 0. For example, a
	 * distance of 6000 with a start value of 0 shows the info_0 text before the question. The
	 * value is converted through units only for display.
	 */
	private void checkDistanceThenSave () {
		Float distance = distanceForm.getValidatedDistance();
		if ( distance == -1.0f) return;

		final String
		distanceHint  = getString(R.string.incorrect_distance_head)+" " 
				+ units.convertDistance(distance) + units.distanceUnit + ". ",
				distanceTitle = distanceForm.incorrectDistanceTitle;

		if ( distanceForm.startValue == 0.0f && distance > 5000.0f) {
			String result = distanceHint + getString(R.string.incorrect_distance_info_0) + '\n'
					+ getString(R.string.incorrect_distance_quest);
			showConfirmDialog(distanceTitle, result);
		} else if ( distance > 5000.0f) {
			String result = distanceHint + getString(R.string.incorrect_distance_info_1) + '\n'
					+ getString(R.string.incorrect_distance_quest);
			showConfirmDialog(distanceTitle, result);
		} else {
			saveItem();
		}
	}

	/**
	 * Derives one of price, cost and volume from the other two, using focus as the field the user
	 * just changed. Cost counts as usable only if it is valid, not NaN, not zero and, while
	 * pending, within its min and max. Returns true when a value was written, or when no field has
	 * focus and all three are already consistent. Example: with price 5 and cost 100, PRIZE focus
	 * sets volume to 100 / 5 = 20.
	 */
	private boolean fillMissingField ( int focus ) {
		final boolean
		isVolumeConsistent = volumeEdit.checkValid(),
		isPrizeConsistent  = prizeEdit.checkValid(),
		isCostConsistent   = costEdit.checkValid()
				&& !Float.isNaN(costEdit.value) && costEdit.value != 0.0f
				&& (!costEdit.pending || costEdit.value >= costEdit.minValue && costEdit.value <= costEdit.maxValue);

		// With several checks, the last focused match wins, in the order volume, cost, price. If
		// nothing is focused and the values are not all consistent, focus stays NONE, the switch
		// reaches default, and the method returns false.
		if (focus == FocusField.NONE) {
			if (volumeEdit.isFocused()) focus = FocusField.VOLUME;
			if (costEdit.isFocused())   focus = FocusField.COST;
			if (prizeEdit.isFocused())  focus = FocusField.PRIZE;
			if (focus == FocusField.NONE && isVolumeConsistent && isPrizeConsistent && isCostConsistent)
				return true;
		}

		// For each focus, the derived field is one that was not just edited. For example, VOLUME
		// first recomputes cost from volume × price; only when price is unusable does it recompute
		// price from cost / volume.
		switch (focus) {
		case FocusField.PRIZE:
			if (isPrizeConsistent && isCostConsistent) {
				volumeEdit.setValue(costEdit.value/prizeEdit.value);
				return true;
			} else if (isVolumeConsistent && isPrizeConsistent) {
				costEdit.setValue(volumeEdit.value*prizeEdit.value);
				return true;
			} else
				break;
		case FocusField.COST:
			if (isPrizeConsistent && isCostConsistent) {
				volumeEdit.setValue(costEdit.value/prizeEdit.value);
				return true;
			} else if (isVolumeConsistent && isCostConsistent) {
				prizeEdit.setValue(costEdit.value/volumeEdit.value);
				return true;
			} else 
				break;
		case FocusField.VOLUME:
			if (isVolumeConsistent && isPrizeConsistent) {
				costEdit.setValue(volumeEdit.value*prizeEdit.value);
				return true;
			} else if (isVolumeConsistent && isCostConsistent) {
				prizeEdit.setValue(costEdit.value/volumeEdit.value);
				return true;
			} else break;
		default:
			break;
		}

		return false;
	}

	/**
	 * Saves the form. It first lets fillMissingField(NONE) complete a missing value. Invalid price
	 * or volume then produce rows in an error dialog and stop the save. Otherwise an existing row
	 * is updated or a new row is inserted. The car's mileage is then updated, and the activity
	 * finishes with RESULT_FIRST_USER.
	 */
	private void saveItem ( ) {

		boolean valid = true;
		boolean hintMissing = false;

		fillMissingField(FocusField.NONE);

		DateSaveRequestDialog saveDialog = new DateSaveRequestDialog(ActivityRefueling.this, getString(R.string.save_request_error));

		// When updateHint returns false, the row shows the generic hint text, and the dialog's
		// info switches to the missing-hints message instead of the bad-values message.
		if ( !prizeEdit.checkValid() ) {
			if ( !prizeEdit.updateHint() ) {
				saveDialog.addRow(prizeLabel, hintText);
				hintMissing = true;
			} else {
				saveDialog.addRow(prizeLabel, Float.toString(prizeEdit.value));
			}
			valid = false;
		}

		if ( !volumeEdit.checkValid() ) {
			if ( !volumeEdit.updateHint() ) {
				saveDialog.addRow(volumeLabel, hintText);
				hintMissing = true;
			} else {
				saveDialog.addRow(volumeLabel, Float.toString(volumeEdit.value));
			}
			valid = false;
		}

		if ( !valid ) {
			saveDialog.setInfoText(hintMissing ? errorHintsText : errorValuesText);
			saveDialog.show();
			return;
		}

		// Update path. Unlike the insert path, it does not write odometer_state.
		if (currentItemId != null && currentItemId != -1) {

			RefuelingItem item = buildItem ();

			ContentValues values = new ContentValues();

			values.put( "date", item.getDateText() );
			values.put( "information", item.getStation() );
			values.put( "prize", item.getPrice() );
			values.put( "rating", item.getRating() );
			values.put( "distance", item.getTripDistance() );
			values.put( "volumes", item.getVolume() );

			values.put( "gps_latitude", item.getLatitude() );
			values.put( "gps_longitude", item.getLongitude() );
			values.put( "refuel_type", item.getRefuelType() );

			if (item.getId() != null)
				database.updateFuelRecord (fuelTableName, item.getId(), values);
		}
		else {
			// Insert path. The new row id is stored back on the item.
			RefuelingItem item = buildItem ();

			ContentValues values = new ContentValues();

			values.put( "date", item.getDateText() );
			values.put( "distance", item.getTripDistance() );
			values.put( "information", item.getStation() );
			values.put( "prize", item.getPrice() );
			values.put( "rating", item.getRating() );
			values.put( "odometer_state", item.getOdometerState() );
			values.put( "volumes", item.getVolume() );

			values.put( "gps_latitude", item.getLatitude() );
			values.put( "gps_longitude", item.getLongitude() );
			values.put( "refuel_type", item.getRefuelType() );

			Long rowId;
			if ( database != null ) {
				rowId = database.insertRow( fuelTableName, values );
			} else {
				database.open();
				rowId = database.insertRow( fuelTableName, values );
			}

			item.setId(rowId);

			item.getId();
		}

		// The car's stored values are derived from the distance form. For example, a start value
		// of 1000 and a total of 1200 give a traveled distance of 200.
		car.setInitialMileage(distanceForm.startValue);
		car.setTraveledDistance(distanceForm.totalDistance-distanceForm.startValue);
		database.updateCar(car);
		
		// RESULT_FIRST_USER marks a saved record. A deletion finishes with RESULT_OK and a discard
		// with RESULT_CANCELED.
		setResult(RESULT_FIRST_USER);
		database.close();
		finish();
	}

	/**
	 * Prompt shown when leaving a Create or NewUser form. Save goes through the same GPS and
	 * distance checks as the menu's save action, and Discard finishes with RESULT_CANCELED.
	 * Because the dialog is cancelable, Back dismisses it and the form stays open.
	 */
	private void showSaveHints ( ) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

		alertDialog.setTitle(R.string.save_request_title)
		.setMessage(R.string.save_request_text)
		.setIconAttribute(android.R.attr.alertDialogIcon)
		.setCancelable(true)
		.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int id) {
				saveOrWaitForGps();
			}
		})
		.setNegativeButton(R.string.discard, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int id) {
				setResult( RESULT_CANCELED );
				finish();
			}
		});
		AlertDialog alert11 = alertDialog.create();
		alert11.show();
	}

	/**
	 * Sums the "distance" column over every row except the one the cursor returns last; a row
	 * whose read fails is skipped. Example: rows returned as 100, 200, 300 give 300. The result
	 * becomes the new record's total distance in onCreate.
	 */
	private Float computeTotalDistance () {

		Float result = 0.0f;

		Cursor cursor = database.queryFuel(fuelTableName);

		cursor.moveToFirst();

		while ( !cursor.isAfterLast() ) {
			try {
				if ( !cursor.isLast() ) {
					result += cursor.getFloat ( cursor.getColumnIndexOrThrow( "distance" ) );
				}
			} catch (Exception e) {}
			cursor.moveToNext();

		}
		cursor.close();

		return result;
	}

	/**
	 * Reads the widget's table name and the two GPS flags. Position saving defaults to off and the
	 * GPS switch defaults to visible.
	 */
	private void loadPreferences(){
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

		widgetFuelTableName = prefs.getString("refueling_from_widget", "moj_samochod");

		gpsEnabled = prefs.getBoolean(ActivityMain.SAVE_POSITION_KEY, false);
		gpsSwitchVisible = prefs.getBoolean(ActivityMain.SHOW_MAPS_KEY, true);
	}

	/**
	 * Takes the _id of the first row the fuel query returns and loads it with loadItem, which also
	 * sets the refuel-type flags. A null or empty cursor gives null. The cursor is closed before
	 * loadItem opens its own.
	 */
	private RefuelingItem loadLastItem () {
		Cursor cursor = database.queryFuel(fuelTableName);

		if (cursor == null) {
			return null;
		}

		if ( cursor.getCount() == 0 ) {
			cursor.close();
			return null;
		}

		try {
			cursor.moveToFirst();

			Long lastItemId = cursor.getLong( cursor.getColumnIndexOrThrow( "_id" ) );
			cursor.close();

			return loadItem( lastItemId );
		} catch ( Exception e ) {
			cursor.close();
			return null;
		}
	}

	/**
	 * The remove action stays only in Edit mode, because a new record has no row to delete. Every
	 * remaining item is forced into the action bar.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.refueling, menu);

		if (mode != UserMode.Edit)
			menu.removeItem( R.id.refueling_remove );

		for ( int i = 0; i < menu.size(); i++ )
			MenuItemCompat.setShowAsAction( menu.getItem(i), MenuItem.SHOW_AS_ACTION_ALWAYS
					| MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

		return true;
	}

	/**
	 * The preferences screen receives the database path, the record count and the car. The
	 * database is closed before launch, and onActivityResult reopens it. Remove asks for
	 * confirmation and then deletes the current row. Discard in Edit mode finishes at once, and in
	 * the other modes it asks first. Help shows the dialog for the car's algorithm.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch ( item.getItemId() ) {
		case R.id.refueling_preferences: {
			Intent intent = new Intent( this, PreferencesActivity.class );
			intent.putExtra( "refueling_activity", "refueling_activity");

			intent.putExtra( PreferencesActivity.databasePathKey, database.getDatabasePath() );

			Cursor cursor = database.queryFuel(fuelTableName);
			int count = cursor.getCount();
			cursor.close();

			intent.putExtra( PreferencesActivity.databaseQuantityKey, count );
			intent.putExtra( "car_item_key", car );
			database.close();
			startActivityForResult(intent, PREFERENCES_REQUEST_CODE);

			return true;
		} case R.id.refueling_adjust_tank: {
			distanceForm.adjustOdometer( distanceForm.totalDistance );
			return true;
		}
		case R.id.refueling_save:{
			saveOrWaitForGps();
			return true;
		} case R.id.refueling_remove:{
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

			alertDialog.setIconAttribute(android.R.attr.alertDialogIcon)
			.setMessage(getString(R.string.remove_request_text))
			.setTitle(R.string.remove_request_title)
			.setCancelable(false)
			.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int id) {
					database.deleteFuelRecord( fuelTableName, ActivityRefueling.this.currentItemId );
					setResult(RESULT_OK);
					finish();
				}
			})
			.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int id) {
				}
			});
			AlertDialog alert11 = alertDialog.create();
			alert11.show();
			return true;
		} case R.id.refueling_discard: {
			if ( mode != UserMode.Edit ) {
				showSaveHints();
			}
			else {
				setResult( RESULT_CANCELED );
				finish();
			}
			return true;

		} case android.R.id.home: {
			onBackPressed();
			return true;

		} case R.id.refueling_help: {
			switch (refuelType) {
			case reserve:
				new ReserveHelpDialog(activityContext, getString(R.string.app_name)).show();
				break;
			case full:
				new FullHelpDialog(activityContext, getString(R.string.app_name)).show();
				break;
			default:
				break;
			}
			return true;
		} default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Stores the fix both in the fields that buildItem reads and on currentItem. Updates are not
	 * removed here, so each later fix overwrites the coordinates until stopGps or onPause
	 * unregisters the listener.
	 */
	@Override
	public void onLocationChanged(Location location) {
		stopGpsAnimation();
		waitingForGps = false;
		positionEstablished = true;
		showGpsText(R.string.position_established);
		latitude = location.getLatitude();
		longitude = location.getLongitude();
		currentItem.setLatitude(location.getLatitude());
		currentItem.setLongitude(location.getLongitude());
	}

	@Override
	public void onConnected(Bundle connectionHint) {

	}

	@Override
	public void onConnectionSuspended(int cause) {

	}

	/**
	 * Acts only when the result reports a resolution; a SendIntentException from that attempt is
	 * ignored.
	 */
	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		if (connectionResult.hasResolution()) {
			try {
				connectionResult.a(this);
			} catch (IntentSender.SendIntentException e) {
			}
		}
	}

	/**
	 * The database may have been closed by onPause or before the preferences screen opened, so it
	 * is reopened before any branch uses it.
	 */
	@Override
	protected void onActivityResult(int requestCode,int resultCode,Intent data) {

		if ( !database.isOpen() )
			database.open();

		switch(requestCode) {
		// Back from the location settings. GPS may still be off, or permission may still be
		// missing, so each case is checked again before updates are requested.
		case GPS_SETTING_REQUEST_CODE: {
			if ( locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ) {
				if ( hasLocationPermission() ) {
					locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
					waitingForGps = true;
					startGpsAnimation();
				} else {
					stopGpsAnimation();
					requestLocationPermission();
				}
			} else {
				stopGpsAnimation();
			}
			break;
		} case PREFERENCES_REQUEST_CODE: {

			// Result code 2 is the one this branch treats as a changed car. The new car replaces
			// the local one, its algorithm is pushed to the distance controller, and carChanged
			// makes onBackPressed persist it.
			if ( resultCode == 2 ) {
				if ( data != null ) {
					if ( data.getExtras().containsKey( "car_item_key" ) ) {
						car = data.getParcelableExtra("car_item_key");
					}
					
					carChanged = true;
					refuelType = car.getAlgorithm();
					distanceForm.setRefuelType(refuelType);
				}
			}

			// Units and preferences may have changed, so the price label, the GPS flags and the
			// visibility of the GPS row are refreshed from them.
			units.reload();
			if ( units.volumeUnit.compareTo("l") == 0 ) {
				prizeText.setText( getText( R.string.petrol_prize_text_l ) );
			} else {
				prizeText.setText( getText( R.string.petrol_prize_text_g) );
			}
			loadPreferences();
			if (gpsSwitchVisible) {
				gpsText.setVisibility( View.VISIBLE );
				gpsSwitch.setVisibility( SwitchCompat.VISIBLE );
				gpsLine.setVisibility( LinearLayout.VISIBLE );
			}
			else hideGpsControls();

			break;
		}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Set only after the preferences screen returns a changed car, and read by onBackPressed.
	 */
	private boolean carChanged = false;

	/**
	 * Persists a changed car before leaving. New records go through the save or discard prompt; in
	 * Edit mode, leaving follows the default back behaviour.
	 */
	@Override
	public void onBackPressed() {
		if (carChanged)
			database.updateCar(car);

		if ( mode != UserMode.Edit ) {
			showSaveHints();
		}
		else super.onBackPressed();
	}

	/**
	 * Resolves the car, the mode and the record to show before building the views, then fills the
	 * form from currentItem. The restore path needs the car and the current item in the bundle,
	 * and the intent path needs the car extra, because car is used without a null check
	 * afterwards.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Window features must be requested before any content is set; here setContentView runs
		// later in this method.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

		this.activityContext = this;

		units = new UnitPreferences(this);

		hintText       = getString(R.string.dialog_hint_text);
		distanceLabel  = getString(R.string.refueling_d_distance);
		volumeLabel    = getString(R.string.refueling_d_volume);
		prizeLabel     = getString(R.string.refueling_d_petrol_prize);
		errorHintsText = getString(R.string.refueling_d_error_hints);
		errorValuesText = getString(R.string.refueling_d_error_values);

		// Opened before the restore and intent paths, because both may call loadItem.
		database = new CarDatabase(this);
		database.open();

		// The restored currentItem is the output of buildItem, so for a new record its id is -1
		// and saving still inserts a row.
		if ( savedInstanceState != null ) {

			showNewUserHint = savedInstanceState.getBoolean( STATE_SHOW_MESSAGE );

			positionEstablished =
					savedInstanceState.getBoolean( STATE_POSITION_ESTABLISHED );

			car = savedInstanceState.getParcelable(STATE_CURRENT_CAR);

            currentItem = savedInstanceState.getParcelable(STATE_CURRENT_ITEM);

            if (savedInstanceState.containsKey(STATE_ITEM_BEFORE)) {
                itemBefore = savedInstanceState.getParcelable(STATE_ITEM_BEFORE);
            }
            else {
            	itemBefore = null;
            }

			fuelTableName = car.getFuelTableName();

			totalDistance = savedInstanceState.getFloat(STATE_TOTAL_DISTANCE);
			currentItem.setTotalDistance(totalDistance);
			mode = UserMode.fromCode( savedInstanceState.getInt( STATE_MODE ) );
			currentItemId = currentItem.getId();
		} else {

			Bundle extras = getIntent().getExtras();
			if ( extras != null ) {
				car = extras.getParcelable("current_car_key");

				// A launch from the widget uses the table named in preferences and writes that
				// name into the car, so later car updates carry it.
				if (!extras.containsKey( "refueling_from_widget" )) {
					fuelTableName = car.getFuelTableName();
				} else {
					loadPreferences();
					fuelTableName = widgetFuelTableName;
					car.setFuelTableName(widgetFuelTableName);
				}
				
				// Passing a current-item id selects Edit mode below. Without it, currentItem stays
				// null and the new-record branch runs.
				currentItemId = (extras.containsKey (STATE_CURRENT_ITEM))
						? extras.getLong(STATE_CURRENT_ITEM) : null;
				totalDistance = (extras.containsKey( "current_total_distance_to_export" )) ? 
								 extras.getFloat( "current_total_distance_to_export" ) : null;

				itemBeforeId = (extras.containsKey( STATE_ITEM_BEFORE )) 
						? extras.getLong(STATE_ITEM_BEFORE) : null;

				if (itemBeforeId != null) 
					itemBefore = loadItem(itemBeforeId);

				if (currentItemId != null) {
					currentItem = loadItem(currentItemId);
					// totalDistance stays null when the extra is missing. A failed load leaves
					// currentItem null, which starts a new entry below.
					if (currentItem != null) currentItem.setTotalDistance(totalDistance);
					mode = UserMode.Edit;
				}
			}
		}

		// Read after the restore or intent step, because both may replace car.
		refuelType = car.getAlgorithm();
		
		super.onCreate(savedInstanceState);

		// New record: Create mode, with the latest stored record as template. If the table has no
		// record and the hint has not yet been shown in this task, the mode becomes NewUser and
		// the algorithm dialog opens. Clearing showNewUserHint, which is saved in the bundle,
		// stops the dialog from reappearing after a rotation.
		if( currentItem == null ) {
			mode    = UserMode.Create;
			currentItemId = -1L;
			itemBefore = loadLastItem();

			if ( itemBefore == null && showNewUserHint ) {

				mode = UserMode.NewUser;
				showNewUserHint = false;
				new AlgorithmDialog(ActivityRefueling.this, refuelType, new AlgorithmDialog.AlgorithmListener() {
					@Override
					public void onAlgorithmSelected( Refueling.Algorithm algorithm ) {
						// The choice is applied only outside Edit mode, updating the activity, the
						// car and the distance controller together.
						if ( ActivityRefueling.this.mode != UserMode.Edit ) {
							refuelType = algorithm;
							car.setAlgorithm(algorithm);
							distanceForm.setRefuelType(refuelType);
						}
					}
				}).show();
			}
			// With no previous record, the template uses volume 20, price 4.0, rating 4.5, trip
			// distance 0 and type code 0. With one, it copies the previous volume and price, and
			// the date is always the current moment.
			Float petrolVolume = 20.0f;
			String date = dateTimeFormat.format( new Date() );
			Float petrolCost = 4.0f;
			Double
			latitude = 0.0,
			longitude = 0.0;
			Integer fullStatus = 0;
			if (itemBefore != null) {
				petrolVolume = itemBefore.getVolume();
				date = dateTimeFormat.format( new Date() );
				petrolCost = itemBefore.getPrice();
			}

			RefuelingItem itemToDraw 
			= new RefuelingItem( null, 0.0f, petrolVolume, date, petrolCost, 4.5f, 
					"", latitude, longitude, fullStatus );
			itemToDraw.setTotalDistance(totalDistance);
			currentItem = itemToDraw;

			// The total from the table replaces the one set just above from the intent.
			totalDistance = computeTotalDistance();
			currentItem.setTotalDistance(totalDistance);
		}

		loadPreferences();

		setContentView(R.layout.refueling);

		final Toolbar toolbar = ( Toolbar ) findViewById( R.id.toolbar );
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayShowTitleEnabled(true);

		gpsSwitch = ( SwitchCompat ) findViewById( R.id.switch_gps_postion );
		progressSpinner = ( ProgressBar ) findViewById( R.id.progress_spinner );
		// The stored state is applied before the listener is attached, so restoring the switch
		// does not trigger startGps or stopGps.
		gpsSwitch.setChecked(gpsEnabled);
		gpsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				ActivityRefueling.gpsEnabled = isChecked;
				SharedPreferences.Editor editor
				= PreferenceManager.getDefaultSharedPreferences( ActivityRefueling.this ).edit();
				editor.putBoolean( ActivityMain.SAVE_POSITION_KEY , gpsEnabled );
				editor.commit();
				Log.i ("Activity refueling", "Gps enabled inside switch: " + gpsEnabled);
				if (gpsEnabled) ActivityRefueling.this.startGps();
				else            ActivityRefueling.this.stopGps();
			}
		});

		gpsText = ( TextView ) findViewById(R.id.switch_gps_text);
		gpsLine = ( LinearLayout ) findViewById(R.id.gps_line);

		// GPS capture is hidden in Edit mode as well as when the preference hides it.
		if (!gpsSwitchVisible || mode == UserMode.Edit)
			hideGpsControls();

		plusOneButton = (PlusOneButton) findViewById(R.id.plus_one_button);

		// Price and cost edits are registered as observers of the shared units. Price gets
		// MIN_PRIZE as precision and MAX_PRIZE as limit.
		prizeEdit = ( EditTextPrize ) findViewById( R.id.edit_petrol_prize );
		prizeEdit.units = units;
		prizeEdit.units.addObserver( prizeEdit );
		prizeEdit.precision  = MIN_PRIZE;
		prizeEdit.maxValue   = MAX_PRIZE;
		prizeEdit.limitEnabled = true;

		costEdit = ( EditTextPlain ) findViewById( R.id.edit_fuel_cost );
		costEdit.units = units;
		costEdit.units.addObserver(costEdit);
		costEdit.minValue = MIN_COST;
		costEdit.maxValue = MAX_COST;
		// pending makes fillMissingField check the cost against minValue and maxValue.
		costEdit.pending  = true;

		volumeEdit = ( EditTextVolume ) findViewById( R.id.edit_fuel_volume );
		volumeEdit.setUnits(units);
		volumeEdit.setRange(MIN_VOLUME, MAX_VOLUME);

		prizeText = ( TextView ) findViewById( R.id.refueling_prize_text );

		dateButton = ( Button ) findViewById( R.id.button_refueling_date );
		timeButton = ( Button ) findViewById( R.id.button_refueling_time );

		// Losing focus on any of the three amount fields runs fillMissingField with that field as
		// the one just edited.
		costEdit.setOnFocusChangeListener( costFocusListener );
		prizeEdit.setOnFocusChangeListener( prizeFocusListener );
		volumeEdit.setOnFocusChangeListener( volumeFocusListener );
		dateButton.setOnClickListener( dateClickListener );
		timeButton.setOnClickListener( timeClickListener );

		// Marks the first refueling for the distance controller when the user is new or no
		// previous record exists.
		if ( mode == UserMode.NewUser || itemBefore == null ) {
			firstRefueling = true; 
		}

		Log.i ("Activity refueling", "init odometer:" + car.getInitialMileage());
		distanceForm = new RefuelDistanceController(
				this, 
				( EditTextDistance ) findViewById( R.id.edit_distance ),
				units,
				( Spinner ) findViewById( R.id.odometer_types ),
				( Spinner ) findViewById( R.id.refuel_types ), 
				firstRefueling, 
				mode, 
				refuelType,
				car.getInitialMileage(),
				new RefuelDistanceController.RefuelingCallback() {
				});

		ratingSpinner = ( RatingSpinner ) findViewById(R.id.refuel_ratingspinner);
		// Opening the spinner shows a RatingDialog seeded with the current rating and station
		// text. The chosen text goes to information, which buildItem stores as the station.
		ratingSpinner.openListener = new RatingSpinner.OpenListener() {

			@Override
			public void onOpen() {
				new RatingDialog(ActivityRefueling.this, ratingSpinner.adapter.rating, information, 
						new RatingDialog.RatingListener() {
					@Override
					public void onRatingChosen(Float rating, String informationText) {
						information = informationText;
						ratingSpinner.setRatingValue(rating);
					}
				}).show();
			}
		};
		
		Log.i ("Activity refueling", "Gps enabled: " + gpsEnabled);
		// A fix is started only for new records that have no position yet. positionEstablished,
		// restored from the bundle, prevents a restart after rotation.
		if (gpsEnabled) {
			if (mode != UserMode.Edit && ! positionEstablished) ActivityRefueling.this.startGps();
		}

		if ( currentItem != null ) {
			// Any exception here ends the filling step silently, and the activity continues with
			// the fields set so far.
			try {
				final RefuelingItem item = currentItem;

				totalDistance = item.getTotalDistance();

				// Edit mode sets real values. Cost is price × volume, so for example 5.2 × 40
				// gives 208. In Create mode the previous record supplies the initial volume plus
				// hints for price and cost, while NewUser sets only the distances and the station
				// text.
				if ( mode == UserMode.Edit ) {

					volumeEdit.setValue(item.getVolume());
					prizeEdit.setValue(item.getPrice());
					information = item.getStation();

					Float costFloat = item.getPrice()*item.getVolume();

					latitude = item.getLatitude();
					longitude = item.getLongitude();

					costEdit.setValue( costFloat );
					distanceForm.setDistances(totalDistance, item.getTripDistance());

				} else {
					distanceForm.pendingValue = item.getTripDistance();
					distanceForm.setDistances(totalDistance, item.getTripDistance());
					information = item.getStation();
					if ( mode == UserMode.Create) {
						volumeEdit.setInitialValue(item.getVolume());
						prizeEdit.totalValue = item.getPrice();
						prizeEdit.updateHint();
						Float costFloat = item.getPrice()*item.getVolume();
						costEdit.totalValue = costFloat;
						costEdit.updateHint();

					}
				}


				if (item.getLatitude() != 0.0 || item.getLongitude() != 0.0) {
					showGpsText(R.string.position_established);
				}

				units.reload();

				// The spinner shows 0 when the record's status matches the algorithm's own kind,
				// Reserve for reserve and Full for full, and 1 otherwise. buildItem reads position
				// 1 back as no real road distance.
				final RefuelingItem.FuelStatus status = item.getStatusFor(refuelType);

				distanceForm.selectedItemType = status;
				distanceForm.defaultItemType = status;

				switch (distanceForm.refuelType) {
				case reserve:
					if (status == RefuelingItem.FuelStatus.Reserve) {
						distanceForm.typeSpinner.setSelection(0);
						break;
					}
					distanceForm.typeSpinner.setSelection(1);
					break;
				case full:
					if (status == RefuelingItem.FuelStatus.Full) {
						distanceForm.typeSpinner.setSelection(0);
						break;
					}
					distanceForm.typeSpinner.setSelection(1);
					break;
				default:
					break;
				}

				// The date and time buttons show the record's timestamp, and later picker changes
				// start from it.
				date = new Date(item.getTimeMillis());
				dateButton.setText(dateFormat.format(date));
				timeButton.setText(timeFormat.format(date));

				ratingSpinner.setRatingValue(item.getRating());

				if ( units.volumeUnit.compareTo("l") == 0 ) {
					prizeText.setText( getText( R.string.petrol_prize_text_l ) );
				} else {
					prizeText.setText( getText( R.string.petrol_prize_text_g ) );
				}
			} catch (Exception e) {}
		}

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle( car.getDisplayName() );

	}

	private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker datePickerView, int year, int month,
				int day) {
			Calendar restoredTime = Calendar.getInstance();
			restoredTime.set(Calendar.YEAR, year);
			restoredTime.set(Calendar.MONTH, month);
			restoredTime.set(Calendar.DAY_OF_MONTH, day);
			date = restoredTime.getTime();
			dateButton.setText(dateFormat.format(date));
		}
	};

	/**
	 * Each of these three listeners acts only when its field loses focus, naming that field as the
	 * one just edited.
	 */
	private View.OnFocusChangeListener costFocusListener = new View.OnFocusChangeListener() {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (!hasFocus) {
				fillMissingField( FocusField.COST );
			}
		} };

		private View.OnFocusChangeListener prizeFocusListener = new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					fillMissingField( FocusField.PRIZE );
				}
			} };

			private View.OnFocusChangeListener volumeFocusListener = new View.OnFocusChangeListener() {

				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (!hasFocus) {
						fillMissingField( FocusField.VOLUME );
					}
				} };

				/**
				 * A missing permission also clears waitingForGps, so saveOrWaitForGps does not ask
				 * to wait for a fix that cannot come.
				 */
				private boolean hasLocationPermission () {
					final boolean hasLocationPermission = ActivityCompat
							.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
							== PackageManager.PERMISSION_GRANTED;
					if (!hasLocationPermission) {
						waitingForGps = false;
						return false;
					} else {
						return true;
					}
				}

				/**
				 * Same value as GPS_SETTING_REQUEST_CODE, but the two arrive through different
				 * callbacks.
				 */
				private static final int LOCATION_PERMISSION_REQUEST = 1;

				private void requestLocationPermission () {
					ActivityCompat.requestPermissions(this,
							new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION_PERMISSION_REQUEST);
				}

				/**
				 * A denial, or an empty result when the request was interrupted, unchecks the
				 * switch, whose listener stores false. On a grant no action is needed here:
				 * onResume registers updates when GPS is enabled and no position has been
				 * established.
				 */
				@Override
				public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
					super.onRequestPermissionsResult(requestCode, permissions, grantResults);
					if (requestCode == LOCATION_PERMISSION_REQUEST && 
							(grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) 
							) {
						stopGpsAnimation();
						gpsSwitch.setChecked(false);
					}
				}

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Reopens the database closed in onPause. Location updates are registered again only if
     * startGps has already created the location manager and no position is held yet.
     */
    @Override
    protected void onResume() {
		if ( !database.isOpen() )
			database.open();

		if ( gpsEnabled && locationManager != null && !positionEstablished) {
			if ( locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ) {
				if ( hasLocationPermission() ) {
					locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
					startGpsAnimation();
				} else {
					stopGpsAnimation();
				}
			}
		}
        super.onResume();
        plusOneButton.a("https://play.google.com/store/apps/details?id=com.obdelia.light");
    }

    /**
     * The form is saved as an item built by buildItem, so unsaved edits survive a restart. The
     * previous record is stored only when one exists, and onCreate sets it to null when the key is
     * absent.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean( STATE_SHOW_MESSAGE, showNewUserHint );
        outState.putParcelable( STATE_CURRENT_ITEM, buildItem() );
        outState.putParcelable( STATE_CURRENT_CAR, car );
        outState.putBoolean( STATE_POSITION_ESTABLISHED, positionEstablished );
        outState.putFloat ( STATE_TOTAL_DISTANCE, totalDistance );
        outState.putInt( STATE_MODE, mode.code );
        if (itemBefore != null) {
        	outState.putParcelable( STATE_ITEM_BEFORE, itemBefore );
        }
    }

    /**
     * Starts the App Indexing view action; onStop ends it with an action built the same way.
     */
    @Override
    protected void onStart() {
        super.onStart();
        com.google.firebase.appindexing.FirebaseUserActions.getInstance().start(buildIndexAction());
    }

    @Override
    protected void onStop() {
        com.google.firebase.appindexing.FirebaseUserActions.getInstance().end(buildIndexAction());

        super.onStop();
    }

	@Override
	public void onProviderDisabled(String provider) {}

	@Override
	public void onProviderEnabled(String provider) {}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	/**
	 * Closes the database and unregisters location updates whenever the activity leaves the
	 * foreground. onResume and onActivityResult reopen the database.
	 */
	@Override
	protected void onPause() {
		database.close();
		if (locationManager != null ) {
			if ( hasLocationPermission() ) {
				locationManager.removeUpdates(this);
			} else {
				stopGpsAnimation();
			}
		}
		super.onPause();
	}
}
