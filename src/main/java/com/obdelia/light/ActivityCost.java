/*
 * Edits one cost record in a car's statistics table, or creates a new one. onCreate picks the car,
 * the record and the mode. It takes them from saved instance state when there is any; otherwise it
 * reads intent extras and loads the record through loadItem from CarDatabase. The views are then
 * filled from that CostItem, and user edits go into widgets and into the date and information
 * fields. buildItem reads all of these back into a fresh CostItem that save, insert, update and
 * onSaveInstanceState use. The database is opened in onCreate, closed in onPause and reopened in
 * onResume, so it is open between resume and pause.
 */
package com.obdelia.light;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.PlusOneButton;
import com.obdelia.light.model.CostItem;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ActivityCost extends AppCompatActivity
        implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {


    /**
     * dateTimeFormat is the stored form of the date column: buildItem writes it and a new record's
     * default date uses it. The other two formats only label the buttons; a time of 14:05 shows as
     * "14:05" on the time button.
     */
    final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    final SimpleDateFormat dateFormat = new SimpleDateFormat("yy-MM-dd");
    final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");

    /**
     * Starts as the same default table as CarItem(Context), and onCreate replaces it with the
     * car's statistics table.
     */
    String tableName = "statistics_table";
    /**
     * -1 means there is no stored row. onCreate then stays in Create mode and save() inserts a new
     * row.
     */
    Long itemId = -1L;
    CostItem item;
    /**
     * Holds the chosen date and time. The picker listeners replace it, onCreate sets it from the
     * record, and buildItem formats it for storage.
     */
    Date date = new Date();

    TextView infoView;
    EditTextPlain costField;
    Spinner typeSpinner;
    RatingSpinner ratingSpinner;
    Button dateButton, timeButton;

    private boolean useDarkTheme = true;

    /**
     * Edit only when a stored record was loaded or restored. It decides whether Back asks to save
     * and whether the remove item stays in the menu.
     */
    Mode mode;
    boolean modified = false;
    /**
     * Note text chosen in RatingDialog. No view shows it, so it is kept here, seeded from the
     * record in onCreate, and read by buildItem.
     */
    String information;

    /**
     * code is what goes into the instance-state Bundle. fromCode maps 0 to Edit and every other
     * value to Create.
     */
    enum Mode {
        Edit(0),
        Create(1);
        int code;
        Mode(int code) {
            this.code = code;
        }
        public static Mode fromCode(int code) {
            switch (code) {
                case 0:return Edit;
                default : return Create;
            }
        }
    }

    private static String totalInstanceKey = "total_instance";
    /**
     * Keys of the instance-state Bundle, written in onSaveInstanceState and read back in onCreate.
     */
    private static String modeKey = "mode";
    /**
     * Only carried through saved state here; nothing in this class sets it to true.
     */
    boolean positionEstablished = false;
    private static String positionEstablishedKey = "position_established";
    private static String currentItemKey = "current_item";
    private static String currentCarKey = "current_car";
    private static String holoDarkKey = "holo_dark";

    /**
     * Opened in onCreate, closed in onPause and reopened in onResume if it is closed.
     */
    CarDatabase database;
    UnitPreferences preferences;
    Context context;
    private CarItem car;

    @Override
    public void onConnected(Bundle bundle) {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    /**
     * Only a failure that reports a resolution is acted on, with this activity as the argument. A
     * SendIntentException from that call is swallowed and the activity carries on.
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
     * In Create mode Back asks first. Save goes through save() and result 2; Discard sets result 0
     * (Activity.RESULT_CANCELED) and finishes; cancelling the dialog keeps the activity open. In
     * Edit mode Back leaves at once, without writing pending edits.
     */
    @Override
    public void onBackPressed() {
        if (mode != Mode.Edit) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setIconAttribute(android.R.attr.alertDialogIcon)
                    .setMessage(getString(R.string.save_request_text))
                    .setTitle(R.string.save_request_title)
                    .setCancelable(true)
                    .setPositiveButton(R.string.save,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    save();
                                }
                            }
                    )
                    .setNegativeButton(R.string.discard,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    setResult(0);
                                    finish();
                                }
                            }
                    );
            AlertDialog alert = builder.create();
            alert.show();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Returns null for a null or -1 id and for any exception while reading the row, so onCreate
     * falls back to Create mode. Columns are looked up by name, and the same names are written by
     * insert and update. The cursor is closed in finally on every path.
     */
    private CostItem loadItem(Long id) {
        if (id == null) return null;
        if (id == -1) return null;
        Cursor c = null;
        CostItem statistic;
        try {
            c = database.getStatistic(tableName,id);
            Float cost = c.getFloat(c.getColumnIndexOrThrow("statistic_cost"));
            String date = c.getString(c.getColumnIndexOrThrow("date"));
            String title = c.getString(c.getColumnIndexOrThrow("statistic_title"));
            String info = c.getString(c.getColumnIndexOrThrow("information"));
            Integer type = c.getInt(c.getColumnIndexOrThrow("statistic_type"));
            Float rating = c.getFloat(c.getColumnIndexOrThrow("statistic_rating"));
            statistic = new CostItem(id, date, type, cost, title, info, rating);
        } catch (Exception e) {
            return null;
        } finally {
            if (c != null) c.close();
        }
        return statistic;
    }

    /**
     * Stores the record as currently edited, built by buildItem rather than the loaded copy,
     * together with the car and the mode. onCreate can then rebuild the screen without the
     * database. onCreate reads car and item from this Bundle and calls their getters directly.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(positionEstablishedKey, positionEstablished);
        outState.putBoolean(holoDarkKey, useDarkTheme);
        outState.putParcelable(currentItemKey, buildItem());
        outState.putParcelable(currentCarKey, car);
        outState.putBoolean(positionEstablishedKey, positionEstablished);
        outState.putBoolean(holoDarkKey, useDarkTheme);
        outState.putInt(modeKey,this.mode.code);
    }

    /**
     * Chooses between insert and update by itemId: null or -1 inserts, and any other id, such as
     * 7, updates row 7. Either way it sets result 2, a code above Activity.RESULT_FIRST_USER, and
     * finishes.
     */
    final void save() {
        boolean saved = false;
        if (itemId == null) {
            insert();
            saved = true;
        } else if (itemId != -1) {
            update();
            saved = true;
        }
        if(!saved) {
            insert();
        }
        setResult(2);
        finish();
    }

    /**
     * Writes the same six columns that loadItem reads, to the row whose id comes from buildItem,
     * that is itemId. Nothing is written when that id is null.
     */
    private void update() {
        CostItem statistic = buildItem();

        ContentValues values = new ContentValues();
        values.put("date", statistic.getDateText());
        values.put("information", statistic.getNote());
        values.put("statistic_type", statistic.getCostType());
        values.put("statistic_cost", statistic.getAmount());
        values.put("statistic_title", statistic.getTitle());
        values.put("statistic_rating", statistic.getRating());

        if (statistic.getId() != null)
            database.updateStatistic(tableName, statistic.getId(), values);
    }

    /**
     * Same column mapping as update. The row id returned by insertRow is set on the CostItem built
     * here.
     */
    private void insert() {
        CostItem statistic = buildItem();

        ContentValues values = new ContentValues();
        values.put("date", statistic.getDateText());
        values.put("information", statistic.getNote());
        values.put("statistic_type", statistic.getCostType());
        values.put("statistic_cost", statistic.getAmount());
        values.put("statistic_title", statistic.getTitle());
        values.put("statistic_rating", statistic.getRating());

        statistic.setId(database.insertRow(tableName, values));
    }

    /**
     * Inflates the layout and looks up every view. Setting the view fields here means onCreate may
     * use them only after this call.
     */
    private void initViews() {
        setContentView(R.layout.costs);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        plusOneButton = (PlusOneButton) findViewById(R.id.plus_one_button);
        infoView = (TextView) findViewById(R.id.costs_info);
        costField = (EditTextPlain) findViewById(R.id.edit_costs);
        dateButton = (Button) findViewById(R.id.cost_date);
        timeButton = (Button) findViewById(R.id.cost_time);

        dateButton.setOnClickListener(dateClickListener);
        timeButton.setOnClickListener(timeClickListener);

        typeSpinner = (Spinner) findViewById(R.id.costs_types);
        // ArrayAdapter item ids are positions. buildItem's getSelectedItemId therefore returns the
        // same index that onCreate passes to setSelection, and the order of costs_array fixes what
        // each stored type number means.
        ArrayAdapter<String> adapter=new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item);
        String[] typesText = getResources().getStringArray(R.array.costs_array);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        for (String type:typesText) adapter.add(type);
        typeSpinner.setAdapter(adapter);
        typeSpinner.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view,
                                               int position, long id) {
                    }
                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });

        ratingSpinner = (RatingSpinner) findViewById(R.id.cost_ratingspinner);
        // Opening the rating spinner shows a RatingDialog seeded with the current rating and note.
        // The chosen pair then updates both the information field and the spinner, so the note and
        // the rating are edited together.
        ratingSpinner.openListener = new RatingSpinner.OpenListener() {
            @Override
            public void onOpen() {
                new RatingDialog(
                        ActivityCost.this,
                        ratingSpinner.adapter.rating,
                        information,
                        new RatingDialog.RatingListener() {
                            @Override
                            public void onRatingChosen(Float rating, String info) {
                                information = info;
                                ratingSpinner.setRatingValue(rating);
                            }
                        }).show();
            }
        };
    }

    /**
     * With saved state, the car, the record, the mode and the table come from the Bundle. On a
     * fresh start the extras give the car under "current_car_key", the dark theme by the mere
     * presence of "holo_dark", and the record id under "current_item", or -1 when that key is
     * absent.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        context = this;
        preferences = new UnitPreferences(this);
        database = new CarDatabase(this);
        database.open();
        if (savedInstanceState != null) {
            positionEstablished = savedInstanceState.getBoolean(positionEstablishedKey);
            useDarkTheme = savedInstanceState.getBoolean(holoDarkKey);
            car = savedInstanceState.getParcelable(currentCarKey);
            item = savedInstanceState.getParcelable(currentItemKey);
            mode = Mode.fromCode(savedInstanceState.getInt(modeKey));
            tableName = car.getStatisticsTableName();
            itemId = item.getId();
        } else {
            Bundle extras = getIntent().getExtras();
            useDarkTheme = extras.containsKey("holo_dark");
            if (extras != null) {
                car = extras.getParcelable("current_car_key");
                tableName = car.getStatisticsTableName();
                itemId = extras.containsKey("current_item") ? extras.getLong("current_item") : -1;
            }
        }
        super.onCreate(savedInstanceState);

        // A stored id switches to Edit, unless saved state already restored the record being
        // edited. A row that can't be read falls through to Create below with a fresh default
        // record.
        if (itemId != -1 && savedInstanceState == null) {
            item = loadItem(itemId);
            mode = Mode.Edit;
        }
        // Reached on a fresh Create and when loadItem fails. The default record has id -1, the
        // current time, type 0, amount 0, an empty title and note, and rating 4.5.
        if(item == null) {
            mode = Mode.Create;
            itemId = -1L;
            String defDate = dateTimeFormat.format(new Date());
            item = new CostItem(-1L, defDate, 0, 0.0f, "", "", 4.5F);
        }

        // Must come before the view fields below are used, since initViews assigns them.
        initViews();
        date = new Date(item.getTimeMillis());
        // An amount of 0 leaves the field empty, so a new record shows no "0". An amount such as
        // 12.5 is shown as is.
        if (item.getAmount() > 0.0f)
            costField.setValue(item.getAmount());
        // infoView holds the record's title. The note lives in information instead.
        infoView.setText(item.getTitle());
        typeSpinner.setSelection(item.getCostType());
        dateButton.setText(dateFormat.format(date));
        timeButton.setText(timeFormat.format(date));
        ratingSpinner.setRatingValue(item.getRating());
        information = item.getNote();
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(car.getDisplayName());
    }

    /**
     * Snapshots the screen into a new CostItem. The id is itemId, the date is the formatted date
     * field, the type is the spinner position, the amount is costField.value, the title is
     * infoView's text, the note is information, and the rating comes from the spinner's adapter.
     */
    private CostItem buildItem() {
        String dateText = dateTimeFormat.format(date);
        return new CostItem(itemId, dateText, (int)typeSpinner.getSelectedItemId(), costField.value, infoView.getText().toString(), information, ratingSpinner.adapter.rating);
    }

    /**
     * The remove item exists only in Edit mode, because there is no stored row to delete
     * otherwise. All remaining items are forced into the action bar.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.cost, menu);
        if(this.mode != Mode.Edit) {
            menu.removeItem(R.id.cost_remove);
        }
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            MenuItemCompat.setShowAsAction(item, MenuItemCompat.SHOW_AS_ACTION_ALWAYS | MenuItemCompat.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        }
        return true;
    }

    /**
     * Home acts like Back, including the save prompt. Preferences opens with request code 1 and
     * passes the database path, the table's row count, the car and the theme. Remove deletes by
     * itemId after confirmation and returns -1 (Activity.RESULT_OK).
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.cost_preferences:
                Intent i = new Intent(this, PreferencesActivity.class);
                i.putExtra("cost_activity","cost_activity");
                i.putExtra(PreferencesActivity.databasePathKey,database.getDatabasePath());
                // The cursor is opened only to count rows and is closed right after.
                Cursor c = database.queryStatistics(tableName);
                i.putExtra(PreferencesActivity.databaseQuantityKey,c.getCount());
                c.close();
                i.putExtra("car_item_key", car);
                if(useDarkTheme) i.putExtra("holo_dark","holo_dark");
                startActivityForResult(i, 1);
                return true;
            case R.id.cost_remove:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                // The dialog is not cancelable, so only Yes or No dismisses it. No leaves
                // everything unchanged.
                builder.setIconAttribute(android.R.attr.alertDialogIcon)
                        .setMessage(getString(R.string.remove_request_text))
                        .setTitle(R.string.remove_request_title)
                        .setCancelable(false)
                        .setPositiveButton(R.string.yes,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        database.deleteStatistic(tableName,ActivityCost.this.itemId);
                                        setResult(-1);
                                        finish();
                                    }
                                }
                        )
                        .setNegativeButton(R.string.no,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                    }
                                }
                        );
                AlertDialog alert = builder.create();
                alert.show();
                return true;
            case R.id.cost_save:
                save();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Closing here pairs with the reopen in onResume. Any database use from a dialog must happen
     * while the activity is resumed.
     */
    @Override
    protected void onPause() {
        database.close();
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Reopens only if onPause closed the database. On the first resume it is already open from
        // onCreate.
        if(!database.isOpen()) database.open();
        super.onResume();
        plusOneButton.a("https://play.google.com/store/apps/details?id=com.obdelia.light");
    }

    /**
     * The plusone view is used for Google+ connection and +1'ing this app. This
     * is just an Android view.
     */
    private PlusOneButton plusOneButton;

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * The picker starts at the current date. Setting a day keeps the existing hour and minute, so
     * 14:05 stays 14:05 on the new day. The seconds come from the fresh Calendar, which holds the
     * current clock.
     */
    private View.OnClickListener dateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            DatePickerDialog datePickerDialog = new DatePickerDialog(
                    ActivityCost.this,
                    new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                            int hour = date.getHours();
                            int minute = date.getMinutes();
                            Calendar calendar = Calendar.getInstance();
                            calendar.set(year, month, day, hour, minute);
                            date = calendar.getTime();
                            dateButton.setText(dateFormat.format(date));
                        }
                    },
                    calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH)
            );
            datePickerDialog.show();
        }
    };

    /**
     * The 24-hour picker starts at the current time. Setting it keeps year, month and day from
     * date and replaces only the hour and minute; for example, 14:05 changed to 9:30 on the same
     * day.
     */
    private View.OnClickListener timeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            TimePickerDialog timePickerDialog = new TimePickerDialog(
                    ActivityCost.this,
                    new TimePickerDialog.OnTimeSetListener(){
                        @Override
                        public void onTimeSet(TimePicker timePicker, int hour, int minute) {
                            Calendar calendar = Calendar.getInstance();
                            calendar.setTime(date);
                            int year = calendar.get(Calendar.YEAR);
                            int month = calendar.get(Calendar.MONTH);
                            int day = calendar.get(Calendar.DAY_OF_MONTH);
                            calendar = Calendar.getInstance();
                            calendar.set(year,month,day,hour,minute);
                            date = calendar.getTime();
                            timeButton.setText(timeFormat.format(date));
                        }
                    },
                    calendar.get(Calendar.HOUR_OF_DAY),
                    calendar.get(Calendar.MINUTE),
                    true
            );
            timePickerDialog.show();
        }
    };
}
