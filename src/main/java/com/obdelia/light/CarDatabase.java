/*
 * Manages an SQLite database of cars in which each car has its own fuel-record table and
 * statistics table, and a car_host table lists the cars and names their tables. Column layouts sit
 * in four static ordered maps, and the CREATE TABLE statements and query projections are built
 * from them, so map order fixes column order. open() must run before any other method, because it
 * sets the helper and database fields that the rest read. Querying cars inserts a default car when
 * car_host is empty. Querying a missing fuel or statistics table creates that table and retries.
 */
package com.obdelia.light;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/*
 * Database access abstraction
 * 
 */

public class CarDatabase {
    /**
     * Tag for the warnings logged during onUpgrade.
     */
    private static final String logTag = "j";
    private final Context context;
    /**
     * Set only by open(); each open() replaces it with a new helper.
     */
    private DatabaseHelper helper;

    /**
     * Null until open() runs, so every query, insert, update and delete depends on open() first;
     * onUpgrade also assigns it so that default-car creation works mid-upgrade.
     */
    private SQLiteDatabase database;
    /**
     * Each key is the SQL column name; its ColumnDef carries the SQL type text. LinkedHashMap
     * keeps insertion order, which the table builders and projection arrays follow.
     */
    private static final Map<String, ColumnDef> fuelColumns;
    private static final Map<String, ColumnDef> carHostColumns;
    private static final Map<String, ColumnDef> statisticsColumns;
    private static final Map<String, ColumnDef> statisticsHostColumns;
    static {
        // Fuel record layout; _id is the key matched by deleteFuelRecord, updateFuelRecord and
        // getFuelRecord, and date is the sort column of queryFuel.
        Map<String, ColumnDef> columns = new LinkedHashMap<>();
        columns.put("_id", new ColumnDef("KEY_ROWID", "INTEGER PRIMARY KEY AUTOINCREMENT"));
        columns.put("odometer_state", new ColumnDef("KEY_STATE", "real default '0'"));
        columns.put("volumes", new ColumnDef("KEY_VOLUMES", "real default '4.5'"));
        columns.put("prize", new ColumnDef("KEY_PETROL_PRIZE", "real default '4'"));
        columns.put("information", new ColumnDef("KEY_INFORMATION", "text"));
        columns.put("rating", new ColumnDef("KEY_RATING", "real default 5"));
        columns.put("date", new ColumnDef("KEY_DATE", "date"));
        columns.put("distance", new ColumnDef("KEY_DISTANCE", "real default 200"));
        columns.put("gps_latitude", new ColumnDef("KEY_GPS_LATITUDE", "real default 0"));
        columns.put("gps_longitude", new ColumnDef("KEY_GPS_LONGITUDE", "real default 0"));
        columns.put("refuel_type", new ColumnDef("KEY_REFUEL_TYPE", "integer default 0"));
        fuelColumns = Collections.unmodifiableMap(columns);
    }

    static {
        Map<String, ColumnDef> columns = new LinkedHashMap<>();
        // Car list layout; car_name holds the car's fuel table name and car_statistics_table its
        // statistics table name, which deleteCar, newCarTableName and onUpgrade rely on.
        columns.put("_car_id", new ColumnDef("HOST_ROW_ID", "INTEGER PRIMARY KEY AUTOINCREMENT"));
        columns.put("car_name", new ColumnDef("HOST_CAR_NAME", "text"));
        columns.put("car_desctription", new ColumnDef("HOST_CAR_DESCTRIPTION", "text"));
        columns.put("car_alias_name", new ColumnDef("HOST_CAR_ALIAS_NAME", "text"));
        columns.put("car_algoritm", new ColumnDef("HOST_CAR_ALGORITM", "text"));
        columns.put("car_initial_millage", new ColumnDef("HOST_CAR_INITIAL_MILLAGE", "integer default 0"));
        columns.put("car_traveled_distance", new ColumnDef("HOST_CAR_TRAVELED_DISTANCE", "integer default 0"));
        columns.put("car_relative_volume", new ColumnDef("HOST_CAR_RELATIVE_VOLUME", "real default 40"));
        columns.put("car_enable_relative_volume", new ColumnDef("HOST_CAR_ENABLE_RELATIVE_VOLUME", "integer default 0"));
        columns.put("car_chart_preferences", new ColumnDef("HOST_CAR_CHART_PREFERENCES", "text"));
        columns.put("car_statistics_table", new ColumnDef("HOST_CAR_STATISTICS_TABLE", "text"));
        carHostColumns = Collections.unmodifiableMap(columns);
    }

    static {
        Map<String, ColumnDef> columns = new LinkedHashMap<>();
        // Statistics record layout; _statistics_row_id is the key used by deleteStatistic,
        // updateStatistic and getStatistic.
        columns.put("_statistics_row_id", new ColumnDef("STATISTICS_ROW_ID", "INTEGER PRIMARY KEY AUTOINCREMENT"));
        columns.put("date", new ColumnDef("STATISTICS_KEY_DATE", "date"));
        columns.put("information", new ColumnDef("STATISTICS_KEY_INFORMATION", "text"));
        columns.put("statistic_title", new ColumnDef("STATISTICS_KEY_TITLE", "text"));
        columns.put("statistic_cost", new ColumnDef("STATISTICS_KEY_COST", "real default 0"));
        columns.put("statistic_type", new ColumnDef("STATISTICS_KEY_TYPE", "integer default 0"));
        columns.put("statistic_subtype", new ColumnDef("STATISTICS_KEY_SUBTYPE", "integer default 0"));
        columns.put("statistic_rating", new ColumnDef("STATISTICS_KEY_RATING", "real default 5"));
        statisticsColumns = Collections.unmodifiableMap(columns);
    }

    static {
        Map<String, ColumnDef> columns = new LinkedHashMap<>();
        // A one-column layout used only to create statistics_host_name in onCreate.
        columns.put("_statistics_host_id", new ColumnDef("STATISTICS_HOST_ID", "INTEGER PRIMARY KEY AUTOINCREMENT"));
        statisticsHostColumns = Collections.unmodifiableMap(columns);
    }

    /**
     * Constructor - takes the context to allow the database to be
     * opened/created
     * 
     * @param context the Context within which to work
     */
    public CarDatabase(Context context) {
        // Only keeps the context; no database is touched until open().
        this.context = context;
    }

    /**
     * Open the database. If it cannot be opened, try to create a new
     * instance of the database. If it cannot be created, throw an exception to
     * signal the failure
     * 
     * @return this (self reference, allowing this to be chained in an
     *         initialization call)
     * @throws SQLException if the database could be neither opened or created
     */
    public final CarDatabase open() throws SQLException {
        // getWritableDatabase runs onCreate or onUpgrade when the file is new or its version is
        // older, before the database is returned.
        helper = new DatabaseHelper(context);
        database = helper.getWritableDatabase();
        return this;
    }

    public final boolean isOpen() {
        // Throws NullPointerException if open() has not been called, since database is still null.
        return database.isOpen();
    }

    public final void close() {
        // Closing the helper closes its database; queryCars checks isOpen and calls open() again
        // if needed.
        helper.close();
    }

    public final String getDatabasePath() {
        // Returns the file path of the database the helper holds open.
        return helper.getReadableDatabase().getPath();
    }

    /**
     * Create the fuel and statistics tables of a new car and add its row
     * to the car host table
     * 
     * @param carItem
     * @return rowId or -1 if failed
     */
    public final Long addCar(CarItem carItem) {
        // Both names come from the current car count plus the clock, so they are chosen before
        // this car's row exists; each call goes through queryCars, which may insert the default
        // car first.
        String carTable = newCarTableName();
        String statisticsTable = newStatisticsTableName();

        // Stored as 1 or 0 because the column is an integer.
        int enableRelativeVolume = (carItem.isTankCapacityEnabled() == true) ? 1 : 0;

        // Passing true makes insertCarRow create both tables before inserting the row; the result
        // is -1 when table creation fails, null when the insert throws, otherwise whatever insert
        // returns.
        Long resultCar = insertCarRow(carTable,
                carItem.getDisplayName(),
                carItem.getDescription(),
                carItem.getAlgorithm().value,
                carItem.getInitialMileage(),
                carItem.getTraveledDistance(),
                carItem.getTankCapacity(),
                enableRelativeVolume,
                true,
                carItem.getChartPreferences(),
                statisticsTable);

        return resultCar;
    }

    /**
     * Create a new car using some settings from shared preferences
     * 
     * @return rowId or -1 if failed
     */
    public final Long addDefaultCar() {
        // Algorithm, tank capacity, its enable flag and the saved odometer come from shared
        // preferences.
        PreferenceSnapshot preferences = readPreferences();
        int enableRelativeVolume = (preferences.enableRelativeVolume == true) ? 1 : 0;
        Float traveledDistance = 0.0f;
        // sumDistance goes through queryFuel, which creates the default fuel table if it is
        // missing; any failure leaves the distance at 0.
        try {
            traveledDistance = sumDistance("moj_samochod");
        } catch (Exception e) {
        }

        // Passes false, so no tables are created here; the default car always uses the fixed names
        // moj_samochod and statistics_table, which onCreate and deleteCar create.
        Long newCarRawId = insertCarRow("moj_samochod", context.getString(R.string.default_car_name),
                "", preferences.algorithm.value, preferences.initialMillage,
                traveledDistance, preferences.relativeVolume, enableRelativeVolume, false, "",
                "statistics_table");
        return newCarRawId;
    }

    /**
     * Create a new row into the given table
     * 
     * @param tableName
     * @param initialValues
     * @return rowId or -1 if failed
     */
    public final Long insertRow(String tableName, ContentValues initialValues) {
        // Two failure signals reach callers: null when insert throws, and -1 when insert itself
        // reports failure.
        Long result = null;

        try {
            result = database.insert(tableName, null, initialValues);
        } catch (Exception e) {
            return null;
        }
        return result;
    }

    /**
     * Delete the car with and associated records given its id
     * 
     * @param item car to delete
     * @return true if deleted, false otherwise
     */
    public final boolean deleteCar(CarItem item) {
        boolean result = false;
        // Only when a host row was actually removed are the car's tables dropped below.
        if (database.delete("car_host", "_car_id=" + item.getId(), null) > 0)
            result = true;

        if (result == true) {
            // drop fuel and statistics tables
            String current_car_table = item.getFuelTableName();
            // IF EXISTS lets the drop succeed even if the table was never created.
            database.execSQL("DROP TABLE IF EXISTS " + item.getFuelTableName());
            database.execSQL("DROP TABLE IF EXISTS " + item.getStatisticsTableName());

            // the default car's tables are recreated empty
            if (current_car_table.contains("moj_samochod")) {
                database.execSQL(buildFuelTableSql("moj_samochod"));
                database.execSQL(buildStatisticsTableSql("statistics_table"));
            }
        }

        // check if car host table is empty
        Cursor localCursor = queryCars();
        // The row count does not depend on the cursor position; the cursor is closed right after
        // reading it.
        localCursor.moveToLast();
        int allCars = localCursor.getCount();
        localCursor.close();
        if (allCars == 0) {
            addDefaultCar();
        }

        return result;
    }

    /**
     * Delete the record with the given rowId
     * 
     * @param tableName
     * @param rowId id of record to delete
     * @return true if deleted, false otherwise
     */
    public final boolean deleteFuelRecord(String tableName, long rowId) {
        // Deletes by the _id key; false when no row has that id.
        return database.delete(tableName, "_id=" + rowId, null) > 0;
    }

    /**
     * Delete the statistics record with the given rowId
     * 
     * @param tableName
     * @param rowId id of record to delete
     * @return true if deleted, false otherwise
     */
    public final boolean deleteStatistic(String tableName, long rowId) {
        // Deletes by the _statistics_row_id key; false when no row matches.
        return database.delete(tableName, "_statistics_row_id=" + rowId, null) > 0;
    }

    /**
     * Update fuel record
     * 
     * @param tableName
     * @param rowId
     * @param contentValues
     * @return true when success
     */
    public final boolean updateFuelRecord(String tableName, long rowId,
            ContentValues contentValues) {
        try {
            // update returns the number of changed rows, so false covers both a missing row and a
            // thrown exception.
            if (database.update(tableName, contentValues, "_id=" + rowId, null) > 0)
                return true;
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    /**
     * Update car item row
     * 
     * @param carItem
     * 
     * @return true when success
     */
    public final boolean updateCar(CarItem carItem) {
        Long rowId = carItem.getId();
        ContentValues args = new ContentValues();
        // car_name is written from the fuel table name, keeping the host row linked to that table;
        // the chart preferences and statistics table columns are left as stored.
        args.put("car_name", carItem.getFuelTableName());
        args.put("car_alias_name", carItem.getDisplayName());
        args.put("car_desctription", carItem.getDescription());
        args.put("car_algoritm", carItem.getAlgorithm().value);
        args.put("car_initial_millage", carItem.getInitialMileage());
        args.put("car_traveled_distance", carItem.getTraveledDistance());
        args.put("car_relative_volume", carItem.getTankCapacity());
        // The boolean is stored as 1 or 0 to match the integer column.
        args.put("car_enable_relative_volume", (carItem.isTankCapacityEnabled() == true) ? 1 : 0);

        return updateCarRow(rowId, args);
    }

    /**
     * Update statistics record
     * 
     * @param tableName
     * @param rowId
     * @param contentValues
     * @return true when success
     */
    public final boolean updateStatistic(String tableName, long rowId, ContentValues contentValues) {
        try {
            if (database.update(tableName, contentValues, "_statistics_row_id=" + rowId, null) > 0)
                return true;
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    /**
     * Return a Cursor over the list of all cars in the database
     * 
     * @return Cursor over all cars
     */
    public final Cursor queryCars() {
        Cursor cursor = null;
        String[] allColumns;

        // The projection lists every car_host column in map order.
        allColumns = new String[carHostColumns.size()];
        int k = 0;
        for (String i : carHostColumns.keySet()) {
            allColumns[k] = i;
            k++;
        }

        // This first query only tests for emptiness and is closed before the method returns.
        cursor = database.query("car_host", allColumns, null, null, null, null,
                "car_alias_name DESC");
        try {
            if (cursor.getCount() == 0) {
                // An empty car list gets a default car so callers always see at least one row when
                // the insert succeeds.
                addDefaultCar();
            }
        } catch (Exception e) {
            // If reading the count fails, a default car is still added.
            addDefaultCar();
        }
        cursor.close();

        // open() builds a new helper and reopens the database if it has been closed.
        if (!database.isOpen())
            open();

        // Queried again so the result includes any default car just added; rows are sorted by
        // alias in descending order, so the first row is the alias that sorts last.
        return database.query("car_host", allColumns, null, null, null, null,
                "car_alias_name DESC");
    }

    /**
     * Return a Cursor over the list of all statistics records of a table
     * 
     * @return Cursor over all statistics records
     */
    public final Cursor queryStatistics(String currentStationCarStatistics) {
        Cursor cursor = null;
        String[] allColumns;
        int k = 0;

        allColumns = new String[statisticsColumns.size()];
        k = 0;
        for (String i : statisticsColumns.keySet()) {
            allColumns[k] = i;
            k++;
        }

        try {
            // The table name is concatenated by the framework into the SQL, so it must be a valid
            // identifier.
            cursor = database.query(currentStationCarStatistics, allColumns, null, null, null, null,
                    "date DESC");
        } catch (SQLException e) {
            // A failed query, for example on a table that does not exist, shows the error, creates
            // the table with IF NOT EXISTS and queries once more; a second failure propagates to
            // the caller.
            Toast.makeText(context, e.toString(), Toast.LENGTH_LONG).show();
            String table_statistics = buildStatisticsTableSql(currentStationCarStatistics);
            database.execSQL(table_statistics);
            allColumns = new String[statisticsColumns.size()];
            k = 0;
            for (String i : statisticsColumns.keySet()) {
                allColumns[k] = i;
                k++;
            }

            cursor = database.query(currentStationCarStatistics, allColumns, null, null, null, null,
                    "date DESC");
        }
        return cursor;
    }

    public final Cursor queryFuel(String tableName) {
        Cursor cursor = null;
        String[] allColumns;
        int k = 0;
        allColumns = new String[fuelColumns.size()];
        k = 0;
        for (String i : fuelColumns.keySet()) {
            allColumns[k] = i;
            k++;
        }

        try {
            // Same recovery as queryStatistics: on SQLException the error is shown, the fuel table
            // is created if absent, and the query is retried once.
            cursor = database.query(tableName, allColumns, null, null, null, null, "date DESC");
        } catch (SQLException e) {
            Toast.makeText(context, e.toString(), Toast.LENGTH_LONG).show();
            // check table
            String table_fuel = buildFuelTableSql(tableName);
            database.execSQL(table_fuel);
            allColumns = new String[fuelColumns.size()];
            k = 0;
            for (String i : fuelColumns.keySet()) {
                allColumns[k] = i;
                k++;
            }

            cursor = database.query(tableName, allColumns, null, null, null, null, "date DESC");
        }
        return cursor;
    }

    /**
     * Return a Cursor positioned at the record that matches the given rowId
     * 
     * @param rowId id of record to retrieve
     * @return Cursor positioned to matching record, if found
     * @throws SQLException if record could not be found/retrieved
     */
    public final Cursor getFuelRecord(String tableName, long rowId) throws SQLException {

        Cursor cursor = null;
        String[] allColumns;
        int k = 0;
        allColumns = new String[fuelColumns.size()];
        k = 0;
        for (String i : fuelColumns.keySet()) {
            allColumns[k] = i;
            k++;
        }

        // The first argument asks for distinct rows; the caller owns the returned cursor and must
        // close it.
        cursor = database.query(true, tableName, allColumns, "_id=" + rowId, null, null, null,
                null, null);
        if (cursor != null) {
            // moveToFirst returns false on an empty result, so callers should check getCount
            // before reading columns.
            cursor.moveToFirst();
        }
        return cursor;
    }

    /**
     * Return a Cursor positioned at the statistics record that
     * matches the given rowId
     * 
     * @param rowId id of record to retrieve
     * @return Cursor positioned to matching record, if found
     * @throws SQLException if record could not be found/retrieved
     */
    public final Cursor getStatistic(String tableName, long rowId) throws SQLException {

        Cursor cursor = null;
        String[] allColumns;
        int k = 0;
        allColumns = new String[statisticsColumns.size()];
        k = 0;
        for (String i : statisticsColumns.keySet()) {
            allColumns[k] = i;
            k++;
        }
        // Matches the statistics key; distinct rows are requested as in getFuelRecord.
        cursor = database.query(true, tableName, allColumns,
                "_statistics_row_id=" + rowId, null, null, null, null, null);
        if (cursor != null) {
            cursor.moveToFirst();
        }
        return cursor;
    }

    /**
     * Return a sum of distance
     * 
     * @return sum as a float
     * @throws SQLException if record could not be found/retrieved
     */
    private float sumDistance(String tableName) throws SQLException {

        // Sums the distance column of every row in the fuel table; for rows with 200, 150.5 and
        // 100 the result is 450.5.
        Cursor result;
        float sum = 0;

        // queryFuel creates a missing table, so a new table gives a sum of 0 instead of an error.
        result = queryFuel(tableName);

        if (result == null)
            return sum;
        // make sure at least one value is returned
        if (result.getCount() != 0) {
            for (result.moveToFirst(); !result.isAfterLast(); result.moveToNext()) {
                try {
                    Float addToSum = Float.valueOf(result.getFloat(result
                            .getColumnIndexOrThrow("distance")));
                    sum += addToSum;
                } catch (Exception E) {
                    result.close();
                    return sum;
                }
            }
        }
        result.close();
        return sum;
    }

    /**
     * Opens, creates and upgrades the database.
     */
    private final class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            // Database file stacje_paliw at schema version 4; raising this number makes the next
            // open run onUpgrade with the old version.
            super(context, "stacje_paliw", null, 4);
        }

        @Override
        public final synchronized SQLiteDatabase getWritableDatabase() {
            return super.getWritableDatabase();
        }

        @Override
        public final void onCreate(SQLiteDatabase db) {
            // Creates car_host, the default fuel table, statistics_host_name and the default
            // statistics table; no car row is inserted here, since queryCars adds the default car
            // on its first call.
            db.execSQL(buildCarHostSql());
            db.execSQL(buildFuelTableSql("moj_samochod"));
            db.execSQL(buildStatisticsHostSql());
            db.execSQL(buildStatisticsTableSql("statistics_table"));
        }

        @Override
        public final void onOpen(SQLiteDatabase db) {
            super.onOpen(db);
        }

        @Override
        public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.w(logTag, "Upgrading database from version " + oldVersion + " to " + newVersion
                    + ", old data will be unchanged");
            // addDefaultCar writes through the database field, which open() sets only after this.
            database = db;
            // Databases from version 1 lack car_host, so it is created and given the default car.
            if (oldVersion < 2) {
                db.execSQL(buildCarHostSql());
                addDefaultCar();
            }

            // For every version below 4, each car listed in car_host gets its statistics table;
            // upgrading from version 3 with two cars issues two CREATE TABLE IF NOT EXISTS
            // statements.
            if (oldVersion < 4) {
                String[] allColumns = new String[carHostColumns.size()];
                int k = 0;
                for (String rawData : carHostColumns.keySet()) {
                    allColumns[k] = rawData;
                    k++;
                }
                Cursor result = db.query("car_host", allColumns, null, null, null, null,
                        "car_alias_name DESC");
                // Ensures at least one car row exists before the table loop runs.
                if (result.getCount() == 0) {
                    addDefaultCar();
                }
                result.close();
                // Queried again so the loop sees any default car just inserted.
                result = db.query("car_host", allColumns, null, null, null, null,
                        "car_alias_name DESC");
                result.moveToFirst();
                // An exception while reading a row or creating a table ends the loop silently and
                // the upgrade goes on.
                try {
                    while (!result.isAfterLast()) {
                        String currentStatistics = result.getString(result
                                .getColumnIndexOrThrow("car_statistics_table"));
                        Log.w(logTag, "Creating statistics table: " + currentStatistics);
                        db.execSQL(buildStatisticsTableSql(currentStatistics));
                        result.moveToNext();
                    }
                } catch (Exception e) {
                }
                result.close();
            }
        }

    }

    /**
     * Returns the row id from insert, -1 when table creation fails, or null when the insert
     * throws; atEndLog decides whether the two tables are created first.
     */
    private Long insertCarRow(String newCarTable, String carAlias, String description,
            int algorithm, float odometer, float distance, float volume, int enableVolume,
            boolean atEndLog, String chartPredefinition, String statisticsTableName) {
        if (atEndLog) {
            try {
                // Tables are created before the host row, so a failure here adds no row that
                // points at a missing table.
                database.execSQL(buildFuelTableSql(newCarTable));
                database.execSQL(buildStatisticsTableSql(statisticsTableName));
            } catch (SQLException e) {
                Toast.makeText(context,
                        "Database error. Unable to create a new car (table): " + e.toString(),
                        Toast.LENGTH_LONG).show();
                // -1 matches the value insert returns on failure.
                return -1L;
            }
        }
        /* insert car properties */
        ContentValues initialValues = new ContentValues();
        initialValues.put("car_name", newCarTable);/* index:2 */
        initialValues.put("car_alias_name", carAlias);/* index:4 */
        initialValues.put("car_desctription", description);/* index:3 */

        initialValues.put("car_algoritm", algorithm);/* index:5 */
        initialValues.put("car_initial_millage", odometer);/* index:6 */
        initialValues.put("car_traveled_distance", distance);/* index:7 */
        initialValues.put("car_relative_volume", volume);/* index:8 */
        initialValues.put("car_enable_relative_volume", enableVolume);/* index:9 */
        initialValues.put("car_chart_preferences", chartPredefinition);/* index:10 */
        initialValues.put("car_statistics_table", statisticsTableName);/* index:11 */

        Long result = null;
        try {
            // If insert throws, result stays null.
            result = database.insert("car_host", null, initialValues);
        } catch (Exception e) {
        }
        return result;
    }

    private boolean updateCarRow(long rowId, ContentValues args) {
        try {
            // Matches on the _car_id key; false when no row changes or the update throws.
            if (database.update("car_host", args, "_car_id=" + rowId, null) > 0)
                return true;
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    /**
     * Builds the CREATE statement from fuelColumns in map order, with a comma only between
     * entries, e.g. "CREATE TABLE IF NOT EXISTS car_0 ( _id  INTEGER PRIMARY KEY AUTOINCREMENT,
     * odometer_state  real default '0', ... refuel_type  integer default 0);".
     */
    private static String buildFuelTableSql(String newCarTable) {
        // The table name is inserted unquoted, so it must be a valid SQL identifier.
        String table_create = "CREATE TABLE IF NOT EXISTS " + newCarTable + " ( ";
        Iterator<String> itr = fuelColumns.keySet().iterator();
        while (itr.hasNext()) {
            String rawData = itr.next();
            if (itr.hasNext()) {
                table_create = table_create + rawData + "  " + fuelColumns.get(rawData).sqlType
                        + ", ";
            } else {
                table_create = table_create + rawData + "  " + fuelColumns.get(rawData).sqlType;
            }
        }
        table_create = table_create + ");";

        return table_create;
    }

    /**
     * With N cars listed, the name is "car_" + N + "_" + current milliseconds, e.g. "car_2_"
     * followed by the clock value when two cars exist; the clock suffix keeps names distinct even
     * after deletions reuse a count.
     */
    private String newCarTableName() {
        String newCarTable = "car_";
        String carBase;
        Cursor cursor = queryCars();
        cursor.moveToFirst();
        if (cursor.getCount() > 0) {
            carBase = cursor.getString(cursor.getColumnIndexOrThrow("car_name"));
            Integer indexCar = 0;
            try {
                indexCar = Integer.parseInt(carBase.substring(4));
                indexCar = indexCar + 1;
            } catch (Exception e) {
            }
            newCarTable = newCarTable + cursor.getCount() + "_" + System.currentTimeMillis();
        } else {
            // Reached only when the list queryCars returns is still empty.
            newCarTable = newCarTable + "0";
        }
        cursor.close();
        return newCarTable;
    }

    /**
     * Uses the same scheme as newCarTableName but with the prefix "stats_"; an empty list yields
     * statistics_table, the default car's statistics table name.
     */
    private String newStatisticsTableName() {
        String newStatisticsTable = "stats_";
        String statisticsBase;
        Cursor statisticsCursor = queryCars();
        statisticsCursor.moveToFirst();
        if (statisticsCursor.getCount() > 0) {
            statisticsBase = statisticsCursor.getString(statisticsCursor
                    .getColumnIndexOrThrow("car_name"));
            Integer indexStats = 0;
            try {
                indexStats = Integer.parseInt(statisticsBase.substring(4));
                indexStats = indexStats + 1;
            } catch (Exception e) {
            }
            newStatisticsTable = newStatisticsTable + statisticsCursor.getCount() + "_"
                    + System.currentTimeMillis();
        } else {
            newStatisticsTable = "statistics_table";
        }
        statisticsCursor.close();
        return newStatisticsTable;
    }

    /**
     * Same construction as buildFuelTableSql, using statisticsColumns and ending with
     * statistic_rating as the last column.
     */
    private static String buildStatisticsTableSql(String newStatistics) {
        String table_base = "CREATE TABLE IF NOT EXISTS " + newStatistics + " ( ";
        Iterator<String> itrStats = statisticsColumns.keySet().iterator();
        while (itrStats.hasNext()) {
            String rawData = itrStats.next();
            if (itrStats.hasNext()) {
                table_base = table_base + rawData + "  " + statisticsColumns.get(rawData).sqlType
                        + ", ";
            } else {
                table_base = table_base + rawData + "  " + statisticsColumns.get(rawData).sqlType;
            }
        }
        table_base = table_base + ");";
        return table_base;
    }

    /**
     * Builds the car_host CREATE statement from carHostColumns in map order.
     */
    private static String buildCarHostSql() {
        String table_create = "CREATE TABLE IF NOT EXISTS car_host ( ";
        Iterator<String> iterHost = carHostColumns.keySet().iterator();
        while (iterHost.hasNext()) {
            String rawData = iterHost.next();
            if (iterHost.hasNext()) {
                table_create = table_create + rawData + "  " + carHostColumns.get(rawData).sqlType
                        + ", ";
            } else {
                table_create = table_create + rawData + "  " + carHostColumns.get(rawData).sqlType;
            }
        }
        table_create = table_create + ");";
        return table_create;
    }

    /**
     * With a single column the loop runs once and takes the no-comma branch, giving "(
     * _statistics_host_id  INTEGER PRIMARY KEY AUTOINCREMENT);".
     */
    private static String buildStatisticsHostSql() {
        String table_host = "CREATE TABLE IF NOT EXISTS statistics_host_name ( ";
        Iterator<String> iterHost = statisticsHostColumns.keySet().iterator();
        while (iterHost.hasNext()) {
            String rawData = iterHost.next();
            if (iterHost.hasNext()) {
                table_host = table_host + rawData + "  "
                        + statisticsHostColumns.get(rawData).sqlType + ", ";
            } else {
                table_host = table_host + rawData + "  "
                        + statisticsHostColumns.get(rawData).sqlType;
            }
        }
        table_host = table_host + ");";
        return table_host;
    }

    private PreferenceSnapshot readPreferences() {
        // An algorithm value that matches neither key keeps the reserve default.
        Refueling.Algorithm algorithm = Refueling.Algorithm.reserve;
        String reserveAlgoritm = RadioPreference.reserveAlgorithmKey;
        String fullAlgoritm = RadioPreference.fullAlgorithmKey;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String prefaultDialogOption = prefs.getString(RadioPreference.chooseAlgorithmKey,
                reserveAlgoritm);
        if (prefaultDialogOption.compareTo(reserveAlgoritm) == 0) {
            algorithm = Refueling.Algorithm.reserve;
        }
        if (prefaultDialogOption.compareTo(fullAlgoritm) == 0) {
            algorithm = Refueling.Algorithm.full;
        }

        // The tank-capacity settings are read from the default shared preferences, and the
        // odometer is read from a separately named preferences file.
        Boolean enableRelativeVolume = prefs.getBoolean("enableFuelCapacity", false);
        // Float.parseFloat accepts a trailing f, so the default "40f" parses as 40; any text that
        // does not parse keeps 40.
        String fuelCapacity = prefs.getString("fuelCapacity", "40f");
        float relativeVolume = (float) 40.0;
        try {
            relativeVolume = Float.parseFloat(fuelCapacity);
        } catch (Exception e) {
        }
        // Mode 0 is the private mode for this named preferences file.
        SharedPreferences carPrefs = context.getSharedPreferences(
                PreferencesActivity.mainPreferencesName, 0);
        Float initialMillage = carPrefs
                .getFloat(PreferencesActivity.savedOdometerKey, 0);
        return new PreferenceSnapshot(algorithm, relativeVolume, enableRelativeVolume,
                initialMillage);
    }

    /**
     * Pairs a label with the SQL type text of one column; the table builders read sqlType
     * directly.
     */
    private static final class ColumnDef {
        private final String columnName;
        private final String sqlType;

        public ColumnDef(String columnName, String rawData) {
            this.columnName = columnName;
            this.sqlType = rawData;
        }

        public final String getSqlType() {
            return sqlType;
        }
    }

    /**
     * Holds the preference values read once by readPreferences for addDefaultCar.
     */
    private final class PreferenceSnapshot {
        public Refueling.Algorithm algorithm = Refueling.Algorithm.reserve;
        public float relativeVolume = 0;
        public float initialMillage = 0;
        public boolean enableRelativeVolume = false;

        PreferenceSnapshot(Refueling.Algorithm algorithm, float relativeVolume,
                boolean enableRelativeVolume, float initialMillage) {
            this.algorithm = algorithm;
            this.relativeVolume = relativeVolume;
            this.enableRelativeVolume = enableRelativeVolume;
            this.initialMillage = initialMillage;
        }
    }
}
