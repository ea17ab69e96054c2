/*
 * Shows one of two lists in a RecyclerView, costs or refuelings, both owned by the hosting
 * ActivityMain, and lets two menu commands seed or empty that activity's fuel table. updateAdapter
 * is the single refresh path: it asks the activity to recalculate, points both adapters at the
 * activity's current lists and attaches whichever adapter showsCosts selects. The adapters and the
 * view exist only after onCreateView, so reload and the menu handlers depend on it having run. The
 * list choice is saved to private preferences on stop, and the fragment also adds, attaches and
 * detaches itself as an ActionBar tab listener.
 */
package com.obdelia.light;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.obdelia.light.model.CostItem;
import com.obdelia.light.model.RefuelingItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Every lifecycle and menu method casts getActivity() to ActivityMain, so hosting this fragment in
 * any other activity fails with a ClassCastException at the first such call.
 */
public final class RefuelListFragment extends Fragment implements
		ActionBar.TabListener {

	/**
	 * Created in onCreateView and null before that, so updateAdapter must not run earlier.
	 */
	private RecyclerView recyclerView;
	private RecyclerView.LayoutManager layoutManager;
	/**
	 * Both adapters start null and are built in onCreateView; after that, updateAdapter swaps the
	 * lists they hold rather than recreating them.
	 */
	private FuelingListAdapter refuelingAdapter = null;
	private CostAdapter costAdapter = null;
	/**
	 * Name of the private SharedPreferences file where onStop stores the showsCosts choice under
	 * the key content_visible.
	 */
	private static String preferencesName = "list_preferences";

	/**
	 * Taken from the activity in onCreateView; the menu handlers and clearDatabase read and write
	 * through it.
	 */
	private CarDatabase database;

	/**
	 * Its pattern has the same layout as the last cell of each fuelRows row, which also carries a
	 * leading space.
	 */
	final SimpleDateFormat usDateTimeFormat = new SimpleDateFormat("MM-dd-yy HH:mm:ss");
	/**
	 * Formats the date stored with each seeded row as yyyy-MM-dd HH:mm:ss; because it is static,
	 * one instance is shared by all fragments.
	 */
	final static SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * Same layout as the first cell of each consumptionRows row.
	 */
	final SimpleDateFormat isoDateFormat = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Each row holds six space-padded strings: four numbers with a dot as decimal separator, then
	 * either full or part, then a date in the usDateTimeFormat layout.
	 */
	String[][] fuelRows = {
			{ " 13588 ", " 1.07 ", " 57 ", " 53.27 ", " full ", " 01-12-10 08:00:00" },
			{ " 14176 ", " 1.03 ", " 55 ", " 53.40 ", " full ", " 02-13-10 08:00:00" },
			{ " 14974 ", " 1.06 ", " 57 ", " 53.77 ", " full ", " 02-20-10 08:00:00" },
			{ " 15469 ", " 1.17 ", " 49 ", " 41.88 ", " part ", " 03-13-10 08:00:00" },
			{ " 16847 ", " 1.09 ", " 60 ", " 55.05 ", " full ", " 04-05-10 08:00:00" },
			{ " 17561 ", " 1.12 ", " 59 ", " 52.68 ", " full ", " 04-18-10 08:00:00" },
			{ " 18275 ", " 1.12 ", " 62 ", " 55.36 ", " full ", " 05-15-10 08:00:00" },
			{ " 19007 ", " 1.14 ", " 64 ", " 56.14 ", " full ", " 05-17-10 08:00:00" },
			{ " 19699 ", " 1.12 ", " 58 ", " 51.79 ", " full ", " 07-14-10 08:00:00" },
			{ " 20450 ", " 1.3 ", " 13.66 ", " 10.51 ", " part ", " 07-25-10 08:00:00" },
			{ " 20651 ", " 1.09 ", " 62 ", " 56.88 ", " full ", " 08-01-10 08:00:00" },
			{ " 21508 ", " 1.13 ", " 65 ", " 57.52 ", " full ", " 08-10-10 08:00:00" },
			{ " 22260 ", " 1.11 ", " 61 ", " 54.95 ", " full ", " 08-29-10 08:00:00" },
			{ " 23097 ", " 1.13 ", " 64 ", " 56.64 ", " full ", " 09-15-10 08:00:00" },
			{ " 23925 ", " 1.11 ", " 61 ", " 54.95 ", " full ", " 09-23-10 08:00:00" },
			{ " 25023 ", " 1.22 ", " 90 ", " 73.77 ", " full ", " 10-01-10 08:00:00" },
			{ " 25817 ", " 1.28 ", " 68 ", " 53.13 ", " full ", " 10-04-10 08:00:00" },
			{ " 26303 ", " 1.19 ", " 36.11 ", " 30.34 ", " part ", " 10-23-10 08:00:00" },
			{ " 26972 ", " 1.19 ", " 64 ", " 53.78 ", " full ", " 10-27-10 08:00:00" },
			{ " 27623 ", " 1.16 ", " 63 ", " 54.31 ", " full ", " 10-28-10 08:00:00" },
			{ " 28030 ", " 1.2 ", " 50 ", " 41.67 ", " part ", " 12-20-10 08:00:00" },
			{ " 28835 ", " 1.73 ", " 91 ", " 52.60 ", " full ", " 12-22-10 08:00:00" },
			{ " 29648 ", " 1.29 ", " 61 ", " 47.29 ", " part ", " 12-28-10 08:00:00" },
			{ " 30412 ", " 1.24 ", " 70 ", " 56.45 ", " full ", " 12-30-10 08:00:00" },
			{ " 31267 ", " 1.24 ", " 60.31 ", " 48.64 ", " part ", " 01-02-11 08:00:00" },
			{ " 31807 ", " 1.26 ", " 67.04 ", " 53.21 ", " full ", " 01-27-11 08:00:00" },
			{ " 32271 ", " 1.31 ", " 64.19 ", " 49.00 ", " part ", " 03-04-11 08:00:00" },
			{ " 33017 ", " 1.83 ", " 90.65 ", " 49.54 ", " part ", " 03-06-11 08:00:00" },
			{ " 33837 ", " 1.45 ", " 85 ", " 58.62 ", " full ", " 03-11-11 08:00:00" },
			{ " 34717 ", " 1.38 ", " 72 ", " 52.17 ", " full ", " 03-16-11 08:00:00" },
			{ " 35392 ", " 1.33 ", " 75.29 ", " 56.61 ", " full ", " 04-08-11 08:00:00" },
			{ " 35933 ", " 1.33 ", " 63.02 ", " 47.38 ", " part ", " 04-23-11 08:00:00" },
			{ " 36860 ", " 1.35 ", " 73 ", " 54.07 ", " full ", " 04-24-11 08:00:00" },
			{ " 37731 ", " 1.41 ", " 81 ", " 57.45 ", " full ", " 05-02-11 08:00:00" },
			{ " 38608 ", " 1.37 ", " 78 ", " 56.93 ", " full ", " 05-15-11 08:00:00" },
			{ " 39401 ", " 1.34 ", " 71 ", " 52.99 ", " full ", " 06-07-11 08:00:00" },
			{ " 40178 ", " 1.46 ", " 84 ", " 57.53 ", " full ", " 06-22-11 08:00:00" },
			{ " 41019 ", " 1.29 ", " 70 ", " 54.26 ", " full ", " 06-25-11 08:00:00" },
			{ " 41909 ", " 1.39 ", " 79 ", " 56.83 ", " full ", " 06-27-11 08:00:00" },
			{ " 42892 ", " 1.28 ", " 82.06 ", " 64.11 ", " full ", " 07-10-11 08:00:00" },
			{ " 43707 ", " 1.47 ", " 83 ", " 56.46 ", " full ", " 07-22-11 08:00:00" },
			{ " 44563 ", " 1.37 ", " 63.5 ", " 46.35 ", " part ", " 08-02-11 08:00:00" },
			{ " 45300 ", " 1.32 ", " 77.52 ", " 58.73 ", " full ", " 08-06-11 08:00:00" },
			{ " 46182 ", " 1.41 ", " 80 ", " 56.74 ", " full ", " 08-13-11 08:00:00" },
			{ " 47095 ", " 1.48 ", " 82.01 ", " 55.41 ", " full ", " 08-20-11 08:00:00" },
			{ " 48005 ", " 1.35 ", " 79 ", " 58.52 ", " full ", " 08-25-11 08:00:00" },
			{ " 48800 ", " 1.42 ", " 82 ", " 57.75 ", " full ", " 09-21-11 08:00:00" },
			{ " 49667 ", " 1.49 ", " 85 ", " 57.05 ", " full ", " 10-08-11 08:00:00" },
			{ " 50498 ", " 1.44 ", " 80 ", " 55.56 ", " full ", " 10-13-11 08:00:00" },
			{ " 52168 ", " 1.44 ", " 160.2 ", " 111.25 ", " full ", " 11-09-11 08:00:00" },
			{ " 53088 ", " 1.34 ", " 75 ", " 55.97 ", " full ", " 11-13-11 08:00:00" },
			{ " 53811 ", " 1.35 ", " 63 ", " 46.67 ", " part ", " 12-04-11 08:00:00" },
			{ " 54629 ", " 1.42 ", " 78 ", " 54.93 ", " full ", " 12-08-11 08:00:00" },
			{ " 55301 ", " 1.35 ", " 67 ", " 49.63 ", " part ", " 12-22-11 08:00:00" },
			{ " 56104 ", " 1.35 ", " 66.2 ", " 49.04 ", " part ", " 12-27-11 08:00:00" },
			{ " 56866 ", " 1.39 ", " 79 ", " 56.83 ", " full ", " 12-28-11 08:00:00" } };

	/**
	 * Deletes each row returned by the fuel query for the current database name, keyed by its _id
	 * column. For an empty result, isAfterLast is true at once and the loop body never runs.
	 */
	private void clearDatabase() {
		Cursor cursor = database.queryFuel(getDatabaseName());
		while (!cursor.isAfterLast()) {
			// A failure on one row is swallowed, so the remaining rows are still tried.
			try {
				Long entryId = cursor.getLong(cursor.getColumnIndex("_id"));
				database.deleteFuelRecord(getDatabaseName(),entryId);
			} catch (Exception ignored) {}
			// Kept outside the try so the cursor advances even when a delete throws; without this,
			// the loop would retry the same row forever.
			cursor.moveToNext();
		}
		// Releases the query cursor. Callers get no count of the deleted rows.
		cursor.close();
	}

	/**
	 * Same layout as the first cell of each refuelRows row.
	 */
	final SimpleDateFormat dotDateFormat = new SimpleDateFormat("dd.MM.yyyy");

	/**
	 * Each row has five space-padded strings: a dd.MM.yyyy date, three numbers written with a
	 * comma as decimal separator, and a last cell of 1 or 0.
	 */
	String refuelRows[][] = { { " 06.03.2008 ", " 490,4 ", " 4,66 ", " 35 ", " 1 " },
			{ " 10.03.2008 ", " 970,4 ", " 4,62 ", " 39 ", " 1 " },
			{ " 20.03.2008 ", " 1450,4 ", " 4,69 ", " 36 ", " 1 " },
			{ " 28.03.2008 ", " 1989,9 ", " 4,86 ", " 35 ", " 1 " },
			{ " 02.04.2008 ", " 2485,5 ", " 4,62 ", " 37 ", " 1 " },
			{ " 10.04.2008 ", " 2955,5 ", " 4,58 ", " 36 ", " 1 " },
			{ " 19.04.2008 ", " 3435,5 ", " 4,53 ", " 38 ", " 1 " },
			{ " 29.04.2008 ", " 3946,5 ", " 4,51 ", " 39 ", " 1 " },
			{ " 09.05.2008 ", " 4491 ", " 4,5 ", " 38 ", " 1 " },
			{ " 20.05.2008 ", " 5036,5 ", " 4,33 ", " 39 ", " 1 " },
			{ " 30.05.2008 ", " 5492,5 ", " 4,69 ", " 34,82 ", " 1 " },
			{ " 08.06.2008 ", " 6005,5 ", " 4,69 ", " 36,38 ", " 1 " },
			{ " 14.06.2008 ", " 6382,6 ", " 4,66 ", " 28,53 ", " 1 " },
			{ " 23.06.2008 ", " 6855,4 ", " 4,76 ", " 35,71 ", " 1 " },
			{ " 03.07.2008 ", " 7325,4 ", " 4,79 ", " 34,01 ", " 1 " },
			{ " 13.07.2008 ", " 7819,1 ", " 4,82 ", " 35,17 ", " 1 " },
			{ " 23.07.2008 ", " 8289,1 ", " 4,79 ", " 35,76 ", " 1 " },
			{ " 02.08.2008 ", " 8764,2 ", " 4,73 ", " 35,3 ", " 1 " },
			{ " 07.08.2008 ", " 9282,2 ", " 4,62 ", " 30,98 ", " 1 " },
			{ " 14.08.2008 ", " 9879,5 ", " 4,59 ", " 33,12 ", " 1 " },
			{ " 19.08.2008 ", " 10500,5 ", " 4,51 ", " 34,61 ", " 1 " },
			{ " 28.08.2008 ", " 10976,2 ", " 4,42 ", " 33,92 ", " 1 " },
			{ " 08.09.2008 ", " 11439,8 ", " 4,39 ", " 35,03 ", " 1 " },
			{ " 23.09.2008 ", " 12065,3 ", " 4,46 ", " 34,98 ", " 1 " },
			{ " 05.10.2008 ", " 12503,9 ", " 4,39 ", " 34,4 ", " 1 " },
			{ " 14.10.2008 ", " 12995,7 ", " 4,32 ", " 34,56 ", " 1 " },
			{ " 23.10.2008 ", " 13480,7 ", " 4,27 ", " 36,14 ", " 1 " },
			{ " 03.11.2008 ", " 13937,6 ", " 4,16 ", " 34,78 ", " 1 " },
			{ " 14.11.2008 ", " 14432,2 ", " 3,99 ", " 37,21 ", " 1 " },
			{ " 24.11.2008 ", " 14893,8 ", " 3,91 ", " 33,61 ", " 1 " },
			{ " 02.12.2008 ", " 15350,5 ", " 3,81 ", " 33,33 ", " 1 " },
			{ " 11.12.2008 ", " 15795,3 ", " 3,69 ", " 34,78 ", " 1 " },
			{ " 18.12.2008 ", " 16282,6 ", " 3,59 ", " 34,17 ", " 1 " },
			{ " 29.12.2008 ", " 16694 ", " 3,54 ", " 33,21 ", " 1 " },
			{ " 09.01.2009 ", " 17140,7 ", " 3,41 ", " 33,82 ", " 1 " },
			{ " 21.01.2009 ", " 17582,9 ", " 3,66 ", " 34,52 ", " 1 " },
			{ " 30.01.2009 ", " 18069,9 ", " 3,76 ", " 39,28 ", " 1 " },
			{ " 09.02.2009 ", " 18591,8 ", " 3,79 ", " 33,48 ", " 1 " },
			{ " 19.02.2009 ", " 19057,2 ", " 3,99 ", " 33,57 ", " 1 " },
			{ " 02.03.2009 ", " 19524,9 ", " 3,89 ", " 33,97 ", " 1 " },
			{ " 10.03.2009 ", " 19976,4 ", " 3,95 ", " 33,53 ", " 1 " },
			{ " 20.03.2009 ", " 20425,2 ", " 3,92 ", " 32,76 ", " 1 " },
			{ " 30.03.2009 ", " 20938,8 ", " 4,09 ", " 35,01 ", " 1 " },
			{ " 09.04.2009 ", " 21419,8 ", " 4,07 ", " 33,46 ", " 1 " },
			{ " 21.04.2009 ", " 21932 ", " 4,03 ", " 34,23 ", " 1 " },
			{ " 02.05.2009 ", " 22433,9 ", " 4,13 ", " 35,62 ", " 1 " },
			{ " 11.05.2009 ", " 22884,5 ", " 4,07 ", " 32,11 ", " 1 " },
			{ " 21.05.2009 ", " 23382,1 ", " 4,29 ", " 35,93 ", " 1 " },
			{ " 31.05.2009 ", " 23878,8 ", " 4,37 ", " 34,62 ", " 1 " },
			{ " 09.06.2009 ", " 24373,7 ", " 4,47 ", " 34,37 ", " 1 " },
			{ " 18.06.2009 ", " 24888 ", " 4,59 ", " 35,42 ", " 1 " },
			{ " 17.07.2009 ", " 25293,6 ", " 4,59 ", " 34,6 ", " 1 " },
			{ " 24.07.2009 ", " 25799,5 ", " 4,49 ", " 36,69 ", " 1 " },
			{ " 04.08.2009 ", " 26257,8 ", " 4,49 ", " 33,87 ", " 1 " },
			{ " 12.08.2009 ", " 26746,8 ", " 4,38 ", " 32,87 ", " 1 " },
			{ " 24.08.2009 ", " 27212,4 ", " 4,45 ", " 33,97 ", " 1 " },
			{ " 02.09.2009 ", " 27672,1 ", " 4,41 ", " 33,97 ", " 1 " },
			{ " 11.09.2009 ", " 28153,2 ", " 4,38 ", " 36,57 ", " 1 " },
			{ " 19.09.2009 ", " 28633 ", " 4,38 ", " 36,07 ", " 1 " },
			{ " 30.09.2009 ", " 29122 ", " 4,38 ", " 36,79 ", " 1 " },
			{ " 08.10.2009 ", " 29576 ", " 4,35 ", " 33,38 ", " 1 " },
			{ " 19.10.2009 ", " 30016 ", " 4,17 ", " 33,48 ", " 1 " },
			{ " 28.10.2009 ", " 30498,7 ", " 4,25 ", " 34,72 ", " 1 " },
			{ " 05.11.2009 ", " 30964 ", " 4,26 ", " 35,03 ", " 1 " },
			{ " 14.11.2009 ", " 31432 ", " 4,17 ", " 35,18 ", " 1 " },
			{ " 25.11.2009 ", " 31933,3 ", " 4,17 ", " 35,38 ", " 1 " },
			{ " 05.12.2009 ", " 32390,9 ", " 4,13 ", " 34,83 ", " 1 " },
			{ " 15.12.2009 ", " 32879,3 ", " 4,09 ", " 37,33 ", " 1 " },
			{ " 29.12.2009 ", " 33311,8 ", " 4,19 ", " 32,1 ", " 1 " },
			{ " 12.01.2010 ", " 33797,8 ", " 4,34 ", " 34,71 ", " 1 " },
			{ " 22.01.2010 ", " 34292,3 ", " 4,25 ", " 36,22 ", " 1 " },
			{ " 02.02.2010 ", " 34740,4 ", " 4,35 ", " 35,71 ", " 1 " },
			{ " 11.02.2010 ", " 35184,9 ", " 4,33 ", " 32,96 ", " 1 " },
			{ " 21.02.2010 ", " 35682,9 ", " 4,29 ", " 37,86 ", " 1 " },
			{ " 01.03.2010 ", " 36181,2 ", " 4,33 ", " 34,14 ", " 1 " },
			{ " 10.03.2010 ", " 36641,3 ", " 4,43 ", " 35,32 ", " 1 " },
			{ " 22.03.2010 ", " 37111,3 ", " 4,49 ", " 35,83 ", " 1 " },
			{ " 02.04.2010 ", " 37601,3 ", " 4,59 ", " 36,73 ", " 1 " },
			{ " 12.04.2010 ", " 38115,3 ", " 4,53 ", " 33,38 ", " 1 " },
			{ " 22.04.2010 ", " 38594,4 ", " 4,59 ", " 35,67 ", " 1 " },
			{ " 30.04.2010 ", " 39052,8 ", " 4,65 ", " 36,41 ", " 1 " },
			{ " 12.05.2010 ", " 39563,8 ", " 4,75 ", " 35,94 ", " 1 " },
			{ " 24.05.2010 ", " 40008,7 ", " 4,69 ", " 35,16 ", " 1 " },
			{ " 31.05.2010 ", " 40445,2 ", " 4,62 ", " 36,22 ", " 1 " },
			{ " 10.06.2010 ", " 40928,2 ", " 4,58 ", " 38,63 ", " 1 " },
			{ " 18.06.2010 ", " 41430,8 ", " 4,67 ", " 40,75 ", " 1 " },
			{ " 26.06.2010 ", " 41937,8 ", " 4,75 ", " 37,99 ", " 1 " },
			{ " 04.07.2010 ", " 42379,8 ", " 4,71 ", " 34,15 ", " 1 " },
			{ " 12.07.2010 ", " 42844,8 ", " 4,63 ", " 36,77 ", " 1 " },
			{ " 21.07.2010 ", " 43286 ", " 4,56 ", " 34,5 ", " 1 " },
			{ " 07.08.2010 ", " 43757,9 ", " 4,51 ", " 35,53 ", " 1 " },
			{ " 18.08.2010 ", " 44257,7 ", " 4,38 ", " 37,53 ", " 1 " },
			{ " 26.08.2010 ", " 44755,7 ", " 4,51 ", " 34,47 ", " 1 " },
			{ " 02.09.2010 ", " 45209,3 ", " 4,55 ", " 35,37 ", " 1 " },
			{ " 13.09.2010 ", " 45709,3 ", " 4,59 ", " 36,1 ", " 1 " },
			{ " 23.09.2010 ", " 46216,8 ", " 4,59 ", " 37,58 ", " 1 " },
			{ " 04.10.2010 ", " 46681,8 ", " 4,16 ", " 36,41 ", " 1 " },
			{ " 13.10.2010 ", " 47122,8 ", " 4,24 ", " 33,52 ", " 1 " },
			{ " 22.10.2010 ", " 47571,8 ", " 4,24 ", " 34,7 ", " 1 " },
			{ " 03.11.2010 ", " 48006,8 ", " 4,24 ", " 34,4 ", " 1 " },
			{ " 24.11.2010 ", " 48469,8 ", " 4,68 ", " 35,8 ", " 1 " },
			{ " 06.12.2010 ", " 48906,8 ", " 4,69 ", " 35,16 ", " 1 " },
			{ " 30.12.2010 ", " 49395,8 ", " 4,89 ", " 37,06 ", " 1 " },
			{ " 11.01.2011 ", " 49866,8 ", " 4,64 ", " 36,72 ", " 1 " },
			{ " 20.01.2011 ", " 50364,4 ", " 4,67 ", " 38,98 ", " 1 " },
			{ " 11.02.2011 ", " 50820,5 ", " 4,73 ", " 37,04 ", " 1 " },
			{ " 21.02.2011 ", " 51288,5 ", " 4,56 ", " 36,16 ", " 1 " },
			{ " 03.03.2011 ", " 51746,8 ", " 4,89 ", " 36,83 ", " 1 " },
			{ " 11.03.2011 ", " 52259,1 ", " 5,05 ", " 37,62 ", " 1 " },
			{ " 22.03.2011 ", " 52774,8 ", " 5,09 ", " 37,12 ", " 1 " },
			{ " 31.03.2011 ", " 53237,8 ", " 4,95 ", " 34,36 ", " 1 " },
			{ " 15.04.2011 ", " 53737,6 ", " 5,25 ", " 37,06 ", " 1 " },
			{ " 26.04.2011 ", " 54248,7 ", " 5,25 ", " 36,51 ", " 1 " },
			{ " 05.05.2011 ", " 54745,2 ", " 5,09 ", " 35,98 ", " 1 " },
			{ " 16.05.2011 ", " 55233,6 ", " 5,16 ", " 36,83 ", " 1 " },
			{ " 25.05.2011 ", " 55723,3 ", " 5,08 ", " 36,48 ", " 1 " },
			{ " 03.06.2011 ", " 56241,5 ", " 5,08 ", " 37,44 ", " 1 " },
			{ " 11.06.2011 ", " 56523,5 ", " 5,11 ", " 22,8 ", " 1 " },
			{ " 12.06.2011 ", " 57003,5 ", " 5,17 ", " 27,96 ", " 1 " },
			{ " 19.06.2011 ", " 57420,3 ", " 5,15 ", " 30,28 ", " 1 " },
			{ " 22.06.2011 ", " 57957,3 ", " 5,09 ", " 35,72 ", " 1 " },
			{ " 24.06.2011 ", " 58499 ", " 5,09 ", " 34,83 ", " 1 " },
			{ " 03.07.2011 ", " 59039 ", " 5,09 ", " 34,09 ", " 1 " },
			{ " 11.07.2011 ", " 59537 ", " 4,97 ", " 37,19 ", " 1 " },
			{ " 20.07.2011 ", " 60018 ", " 5,06 ", " 35,28 ", " 1 " },
			{ " 29.07.2011 ", " 60462,9 ", " 5,23 ", " 35,84 ", " 1 " },
			{ " 09.08.2011 ", " 60984,1 ", " 5,2 ", " 39,2 ", " 1 " },
			{ " 18.08.2011 ", " 61483,3 ", " 5,09 ", " 35,9 ", " 1 " },
			{ " 26.08.2011 ", " 61984,1 ", " 4,99 ", " 39,07 ", " 1 " },
			{ " 12.09.2011 ", " 62416,3 ", " 4,92 ", " 31,53 ", " 1 " },
			{ " 24.09.2011 ", " 62851,4 ", " 5,29 ", " 34,09 ", " 1 " },
			{ " 03.10.2011 ", " 63352,5 ", " 5,23 ", " 38,64 ", " 1 " },
			{ " 11.10.2011 ", " 63833,2 ", " 5,25 ", " 37,69 ", " 1 " },
			{ " 19.10.2011 ", " 64321,8 ", " 5,23 ", " 37,27 ", " 1 " },
			{ " 28.10.2011 ", " 64825 ", " 5,29 ", " 40,06 ", " 1 " },
			{ " 07.11.2011 ", " 65309,3 ", " 5,33 ", " 35,83 ", " 1 " },
			{ " 16.11.2011 ", " 65816,6 ", " 5,39 ", " 39,17 ", " 1 " },
			{ " 27.11.2011 ", " 66406,6 ", " 5,31 ", " 42,82 ", " 1 " },
			{ " 13.12.2011 ", " 66999,2 ", " 5,31 ", " 41,41 ", " 1 " },
			{ " 22.12.2011 ", " 67570 ", " 5,47 ", " 41,55 ", " 1 " },
			{ " 02.01.2012 ", " 68185 ", " 5,35 ", " 42,1 ", " 1 " },
			{ " 13.01.2012 ", " 68726,8 ", " 5,48 ", " 38,23 ", " 1 " },
			{ " 24.01.2012 ", " 69274,2 ", " 5,62 ", " 41,33 ", " 1 " },
			{ " 04.02.2012 ", " 69796,2 ", " 5,59 ", " 38,55 ", " 1 " },
			{ " 15.02.2012 ", " 70305,2 ", " 5,56 ", " 38,62 ", " 1 " },
			{ " 29.02.2012 ", " 70824,2 ", " 5,48 ", " 37,36 ", " 1 " },
			{ " 09.03.2012 ", " 71348,9 ", " 5,67 ", " 39,73 ", " 1 " },
			{ " 18.03.2012 ", " 71869,5 ", " 5,63 ", " 37,12 ", " 1 " },
			{ " 27.03.2012 ", " 72391,5 ", " 5,71 ", " 37,11 ", " 1 " },
			{ " 05.04.2012 ", " 72941,9 ", " 5,75 ", " 38,36 ", " 1 " },
			{ " 16.04.2012 ", " 73501,9 ", " 5,8 ", " 39,9 ", " 1 " },
			{ " 25.04.2012 ", " 74095,5 ", " 5,77 ", " 39,21 ", " 1 " },
			{ " 08.05.2012 ", " 74757,9 ", " 5,76 ", " 44,06 ", " 1 " },
			{ " 17.05.2012 ", " 75349,7 ", " 5,71 ", " 40,8 ", " 1 " },
			{ " 28.05.2012 ", " 75979,7 ", " 5,73 ", " 43,07 ", " 1 " },
			{ " 06.06.2012 ", " 76565,2 ", " 5,66 ", " 40,05 ", " 1 " },
			{ " 20.06.2012 ", " 77176,4 ", " 5,56 ", " 42,29 ", " 1 " },
			{ " 30.06.2012 ", " 77722,1 ", " 5,39 ", " 39,42 ", " 1 " },
			{ " 17.07.2012 ", " 78267,6 ", " 5,41 ", " 38,63 ", " 1 " },
			{ " 28.07.2012 ", " 78857,5 ", " 5,54 ", " 39,71 ", " 1 " },
			{ " 13.08.2012 ", " 79460 ", " 5,49 ", " 39,63 ", " 1 " },
			{ " 24.08.2012 ", " 80049 ", " 5,71 ", " 40 ", " 1 " },
			{ " 05.09.2012 ", " 80621 ", " 5,72 ", " 39,72 ", " 1 " },
			{ " 17.09.2012 ", " 81201 ", " 5,8 ", " 39,14 ", " 1 " },
			{ " 28.09.2012 ", " 81783 ", " 5,78 ", " 39,42 ", " 1 " },
			{ " 12.10.2012 ", " 82361 ", " 5,73 ", " 39,19 ", " 1 " },
			{ " 25.10.2012 ", " 82917 ", " 5,62 ", " 37,86 ", " 1 " },
			{ " 07.11.2012 ", " 83534 ", " 5,47 ", " 42,26 ", " 1 " },
			{ " 19.11.2012 ", " 84128 ", " 5,45 ", " 40,69 ", " 1 " },
			{ " 29.11.2012 ", " 84642 ", " 5,42 ", " 39,28 ", " 1 " },
			{ " 10.12.2012 ", " 85186 ", " 5,28 ", " 39,6 ", " 1 " },
			{ " 20.12.2012 ", " 85725 ", " 5,22 ", " 39,17 ", " 1 " },
			{ " 31.12.2012 ", " 86290 ", " 5,19 ", " 40,51 ", " 1 " },
			{ " 14.01.2013 ", " 86833 ", " 5,24 ", " 39,43 ", " 1 " },
			{ " 22.01.2013 ", " 87383 ", " 5,37 ", " 39,1 ", " 1 " },
			{ " 01.02.2013 ", " 87909 ", " 5,3 ", " 39,4 ", " 1 " },
			{ " 11.02.2013 ", " 88488 ", " 5,49 ", " 41,85 ", " 1 " },
			{ " 21.02.2013 ", " 89047 ", " 5,51 ", " 39,2 ", " 1 " },
			{ " 05.03.2013 ", " 89631 ", " 5,69 ", " 3,52 ", " 1 " },
			{ " 05.03.2013 ", " 89642 ", " 5,52 ", " 38,16 ", " 0 " },
			{ " 14.03.2013 ", " 90199 ", " 5,62 ", " 39,98 ", " 1 " },
			{ " 25.03.2013 ", " 90728 ", " 5,41 ", " 39,54 ", " 1 " },
			{ " 05.04.2013 ", " 91278 ", " 5,38 ", " 39,09 ", " 1 " },
			{ " 16.04.2013 ", " 91834 ", " 5,37 ", " 39,9 ", " 1 " },
			{ " 27.04.2013 ", " 92375 ", " 5,21 ", " 38,89 ", " 1 " },
			{ " 08.05.2013 ", " 92977 ", " 5,18 ", " 41,58 ", " 1 " },
			{ " 20.05.2013 ", " 93549 ", " 5,1 ", " 41,56 ", " 1 " },
			{ " 31.05.2013 ", " 94074 ", " 5,24 ", " 36,25 ", " 1 " },
			{ " 02.06.2013 ", " 94669 ", " 5,64 ", " 41,37 ", " 1 " },
			{ " 14.06.2013 ", " 95255 ", " 5,32 ", " 37,03 ", " 1 " },
			{ " 19.06.2013 ", " 95779 ", " 5,33 ", " 39,3 ", " 1 " },
			{ " 30.06.2013 ", " 96310 ", " 5,34 ", " 39,46 ", " 1 " },
			{ " 10.07.2013 ", " 96814 ", " 5,39 ", " 39,15 ", " 1 " },
			{ " 23.07.2013 ", " 97356 ", " 5,57 ", " 40,03 ", " 1 " },
			{ " 05.08.2013 ", " 97881 ", " 5,52 ", " 41,3 ", " 1 " },
			{ " 17.08.2013 ", " 98443 ", " 5,62 ", " 41,12 ", " 1 " },
			{ " 25.08.2013 ", " 98999 ", " 5,47 ", " 41 ", " 1 " } };

	/**
	 * Each row has four space-padded strings: a yyyy-MM-dd date, a whole number and two numbers
	 * with a dot as decimal separator.
	 */
	String[][] consumptionRows = {
			{ " 2008-11-29 ", " 97184 ", " 3.72 ", " 5.38 " },
			{ " 2008-12-06 ", " 97317 ", " 3.61 ", " 5.54 " },
			{ " 2008-12-17 ", " 97448 ", " 3.49 ", " 5.73 " },
			{ " 2008-12-22 ", " 97539 ", " 3.4 ", " 14.71 " },
			{ " 2009-01-06 ", " 97642 ", " 3.18 ", " 12.58 " },
			{ " 2009-02-17 ", " 97879 ", " 3.66 ", " 21.86 " },
			{ " 2009-03-03 ", " 98154 ", " 3.72 ", " 24.2 " },
			{ " 2009-03-07 ", " 98311 ", " 3.93 ", " 18.58 " },
			{ " 2009-03-24 ", " 98625 ", " 3.67 ", " 21.79 " },
			{ " 2009-04-08 ", " 99033 ", " 3.85 ", " 7.8 " },
			{ " 2009-04-12 ", " 99158 ", " 3.91 ", " 12.8 " },
			{ " 2009-04-21 ", " 99270 ", " 3.79 ", " 21.1 " },
			{ " 2009-05-22 ", " 99620 ", " 4.4 ", " 11.36 " },
			{ " 2009-06-06 ", " 99753 ", " 4.44 ", " 11.259 " },
			{ " 2009-06-18 ", " 99843 ", " 4.54 ", " 11.011 " },
			{ " 2009-06-26 ", " 100056 ", " 4.6 ", " 31 " },
			{ " 2009-08-20 ", " 100487 ", " 4.18 ", " 11.97 " },
			{ " 2009-08-27 ", " 100638 ", " 4.18 ", " 23.93 " },
			{ " 2009-09-01 ", " 100788 ", " 4.25 ", " 16.24 " },
			{ " 2009-09-22 ", " 101232 ", " 4.24 ", " 11.8 " },
			{ " 2009-09-26 ", " 101384 ", " 4.09 ", " 29.34 " },
			{ " 2009-10-07 ", " 101842 ", " 4.04 ", " 24.76 " },
			{ " 2009-10-17 ", " 102218 ", " 4.01 ", " 24.93 " },
			{ " 2009-10-29 ", " 102596 ", " 4.07 ", " 24.57 " },
			{ " 2009-11-12 ", " 103025 ", " 4.17 ", " 23.98 " },
			{ " 2009-11-24 ", " 103404 ", " 4.12 ", " 24.28 " },
			{ " 2009-12-04 ", " 103762 ", " 4.13 ", " 29.0556900726 " },
			{ " 2009-12-21 ", " 104254 ", " 4.09 ", " 24.4498777506 " },
			{ " 2010-01-16 ", " 104642 ", " 4.13 ", " 31.4769975787 " },
			{ " 2010-02-04 ", " 105088 ", " 4.23 ", " 23.6406619385 " },
			{ " 2010-02-22 ", " 105471 ", " 4.19 ", " 32.2195704057 " },
			{ " 2010-03-13 ", " 105964 ", " 4.29 ", " 28.4195804196 " },
			{ " 2010-03-31 ", " 106470 ", " 4.64 ", " 21.5603448276 " },
			{ " 2010-04-19 ", " 106789 ", " 4.62 ", " 21.6493506494 " },
			{ " 2010-05-04 ", " 107160 ", " 4.62 ", " 21.6406926407 " },
			{ " 2010-05-18 ", " 107588 ", " 4.55 ", " 33.6263736264 " },
			{ " 2010-06-07 ", " 108065 ", " 4.69 ", " 21.3390191898 " },
			{ " 2010-07-08 ", " 108482 ", " 4.58 ", " 21.8406113537 " },
			{ " 2010-09-04 ", " 108743 ", " 4.38 ", " 22.8310502283 " },
			{ " 2010-09-25 ", " 109246 ", " 4.4 ", " 34.7727272727 " },
			{ " 2010-10-04 ", " 109600 ", " 4.4 ", " 22.7295454545 " },
			{ " 2010-10-18 ", " 109942 ", " 4.32 ", " 23.1388888889 " },
			{ " 2010-11-08 ", " 110340 ", " 4.35 ", " 22.9908045977 " },
			{ " 2010-11-26 ", " 110721 ", " 4.46 ", " 22.4394618834 " },
			{ " 2010-12-08 ", " 111072 ", " 4.73 ", " 21.1395348837 " },
			{ " 2010-12-20 ", " 111359 ", " 4.73 ", " 29.5983086681 " },
			{ " 2011-01-19 ", " 111812 ", " 4.79 ", " 20.8810020877 " },
			{ " 2011-02-01 ", " 112161 ", " 4.69 ", " 21.3304904051 " },
			{ " 2011-02-24 ", " 112444 ", " 4.78 ", " 20.9205020921 " },
			{ " 2011-03-14 ", " 112757 ", " 5.05 ", " 19.8 " },
			{ " 2011-03-21 ", " 112978 ", " 4.96 ", " 20.1612903226 " },
			{ " 2011-04-11 ", " 113501 ", " 5.21 ", " 19.1996161228 " },
			{ " 2011-04-23 ", " 113920 ", " 5.14 ", " 19.4591439689 " },
			{ " 2011-05-13 ", " 114144 ", " 5.09 ", " 19.6502946955 " },
			{ " 2011-05-26 ", " 114479 ", " 5.09 ", " 19.6502946955 " },
			{ " 2011-06-08 ", " 114807 ", " 5.19 ", " 19.2697495183 " },
			{ " 2011-07-05 ", " 115136 ", " 5.49 ", " 20.0473588342 " },
			{ " 2011-08-31 ", " 115372 ", " 4.99 ", " 20.0400801603 " },
			{ " 2011-09-29 ", " 115691 ", " 5.09 ", " 30.4518664047 " },
			{ " 2011-10-19 ", " 116160 ", " 5.28 ", " 18.9356060606 " },
			{ " 2011-11-02 ", " 116450 ", " 5.39 ", " 27.8293135436 " },
			{ " 2011-11-18 ", " 116872 ", " 5.39 ", " 18.5528756957 " },
			{ " 2011-11-29 ", " 117153 ", " 5.39 ", " 18.560296846 " },
			{ " 2011-12-07 ", " 117484 ", " 5.44 ", " 18.3897058824 " },
			{ " 2011-12-15 ", " 117773 ", " 5.49 ", " 18.2204007286 " },
			{ " 2012-01-12 ", " 118043 ", " 5.62 ", " 17.8007117438 " },
			{ " 2012-01-23 ", " 118315 ", " 5.62 ", " 17.7900355872 " },
			{ " 2012-02-11 ", " 118556 ", " 5.47 ", " 18.2797074954 " },
			{ " 2012-02-27 ", " 118833 ", " 5.69 ", " 17.5799648506 " },
			{ " 2012-03-06 ", " 119103 ", " 5.65 ", " 17.7008849558 " },
			{ " 2012-03-13 ", " 119321 ", " 5.79 ", " 17.2694300518 " },
			{ " 2012-03-21 ", " 119599 ", " 5.83 ", " 17.1492281304 " },
			{ " 2012-03-29 ", " 119879 ", " 5.89 ", " 16.9796264856 " },
			{ " 2012-04-12 ", " 120117 ", " 5.89 ", " 17.0203735144 " },
			{ " 2012-04-20 ", " 120392 ", " 5.92 ", " 16.8885135135 " },
			{ " 2012-05-08 ", " 120634 ", " 5.89 ", " 16.9796264856 " },
			{ " 2012-05-17 ", " 120954 ", " 5.85 ", " 17.0905982906 " },
			{ " 2012-05-29 ", " 121194 ", " 5.84 ", " 17.1301369863 " },
			{ " 2012-06-14 ", " 121476 ", " 5.71 ", " 17.5201401051 " },
			{ " 2012-09-10 ", " 121723 ", " 5.91 ", " 16.9306260575 " },
			{ " 2012-09-19 ", " 121903 ", " 5.8 ", " 17.2396551724 " },
			{ " 2012-10-04 ", " 122173 ", " 5.87 ", " 17.0391822828 " },
			{ " 2012-10-13 ", " 122453 ", " 5.87 ", " 17.0494037479 " },
			{ " 2012-10-22 ", " 122714 ", " 5.87 ", " 23.8500851789 " },
			{ " 2012-11-07 ", " 123049 ", " 5.52 ", " 18.1195652174 " },
			{ " 2012-11-19 ", " 123307 ", " 5.51 ", " 18.1597096189 " },
			{ " 2012-11-28 ", " 123629 ", " 5.5 ", " 18.1872727273 " },
			{ " 2012-12-05 ", " 123889 ", " 5.46 ", " 18.3296703297 " },
			{ " 2012-12-12 ", " 124147 ", " 5.46 ", " 18.3296703297 " },
			{ " 2012-12-20 ", " 124423 ", " 5.37 ", " 18.6294227188 " },
			{ " 2013-01-16 ", " 124713 ", " 5.34 ", " 18.7996254682 " },
			{ " 2013-02-07 ", " 124990 ", " 5.47 ", " 18.2906764168 " },
			{ " 2013-02-26 ", " 125251 ", " 5.63 ", " 21.3197158082 " },
			{ " 2013-03-08 ", " 125570 ", " 5.61 ", " 17.8306595365 " },
			{ " 2013-03-26 ", " 125850 ", " 5.56 ", " 18.0107913669 " },
			{ " 2013-04-15 ", " 126129 ", " 5.52 ", " 18.1195652174 " },
			{ " 2013-04-25 ", " 126423 ", " 5.45 ", " 18.3504587156 " },
			{ " 2013-05-14 ", " 126734 ", " 5.3 ", " 18.8698113208 " },
			{ " 2013-05-28 ", " 126972 ", " 5.42 ", " 18.4594095941 " },
			{ " 2013-06-07 ", " 127259 ", " 5.45 ", " 18.3706422018 " },
			{ " 2013-07-08 ", " 127528 ", " 5.46 ", " 18.3205128205 " } };

	/**
	 * Pairs read by the seeding command. Column 0 rises from row to row and is differenced into
	 * each row's distance; column 1 is stored unchanged as volumes. The 62 rows give 62 inserted
	 * records.
	 */
	double[][] odometerVolumes = {{350904, 48.02},{351820, 12.59},{352351, 52.30},{352897, 24.12},{353473, 24.20},{353986, 21.70},{354518, 22.99},{355078, 24.28},{356152, 45.36},{356651, 22.61},{357592, 45.17},{358138, 22.50},{359063, 41.02},{359894, 37.44},{360882, 5.78},{361095, 4.67},{361225, 5.70},{361353, 9.63},{361521, 45.13},{362461, 41.43},{363122, 29.44},{363934, 36.29},{364662, 31.52},{365587, 41.05},{366414, 36.55},{367340, 4.62},{367537, 43.68},{368531, 42.72},{369362, 38.25},{370424, 4.30},{370490, 46.84},{371496, 4.30},{371633, 11.94},{371754, 22.42},{372423, 7.15},{372590, 37.96},{373411, 36.98},{374326, 38.69},{375441, 33.28},{376122, 4.11},{376164, 44.75},{377238, 45.53},{378134, 37.22},{379262, 36.74},{380041, 43.38},{381176, 10.02},{381350, 45.33},{382435, 44.89},{383556, 47.73},{384660, 46.08},{385345, 22.72},{386225, 21.50},{386584, 44.26},{387807, 15.84},{388537, 17.17},{388689, 39.39},{389724, 42.30},{390889, 9.78},{391038, 20.00},{391445, 9.86},{391597, 39.18},{392674, 44.26}};


	/**
	 * Start as empty lists but are replaced by the activity's own list objects in onCreate and
	 * updateAdapter, so the fragment and the activity share the same lists.
	 */
	private ArrayList<RefuelingItem> refuelingItems = new ArrayList<>();
	private ArrayList<CostItem> costItems = new ArrayList<>();
	/**
	 * True selects the cost list, false the refueling list. Only setShowsRefuelings writes it, and
	 * onStop persists it.
	 */
	boolean showsCosts = true;

	/**
	 * Seeded from the activity in onCreate; markRefreshed is the only method here that changes it
	 * after that.
	 */
	private boolean refreshed = true;

	/**
	 * Recalculates on the activity first, so the lists it hands over are current, then points both
	 * adapters at those lists and attaches one. It needs the adapters and recyclerView from
	 * onCreateView; called before that, it throws a NullPointerException.
	 */
	private void updateAdapter() {
		((ActivityMain) getActivity()).recalculate();
		// Fill mode is read from the activity's fuelAlgorithm on every refresh, so a change there
		// reaches the refueling list on the next call.
		refuelingAdapter.setFillMode(((ActivityMain) getActivity()).fuelAlgorithm);
		refuelingItems = ((ActivityMain) getActivity()).refuelingItems;
		costItems = ((ActivityMain) getActivity()).costItems;
		// Assigning the adapter fields directly replaces each adapter's list reference. The
		// setAdapter call below attaches the chosen adapter again, which makes the view lay out
		// its rows afresh.
		refuelingAdapter.items = refuelingItems;
		costAdapter.costs = costItems;

		// showsCosts selects the list: true shows costs, false shows refuelings. Only the
		// adapter chosen here is attached to the view.
		if (showsCosts)
			recyclerView.setAdapter(costAdapter);
		else
			recyclerView.setAdapter(refuelingAdapter);
	}

	/**
	 * Read from the activity on each call, so every query, delete and insert follows whatever the
	 * activity's refuelingFromWidget currently names.
	 */
	private String getDatabaseName() { return ((ActivityMain)getActivity()).refuelingFromWidget;}

	public interface Marker {

	}

	/**
	 * Latches refreshed to true; when it is already true, the first check returns at once.
	 */
	public final void markRefreshed() {
		if (refreshed)
			return;
		refreshed = true;
		if (!isAdded())
			return;
	}

	/**
	 * Only flips the flag; the visible list changes at the next updateAdapter, for example through
	 * reload. Passing true stores showsCosts as false.
	 */
	final void setShowsRefuelings(boolean showsRefuelings) {
		showsCosts = !showsRefuelings;
	}

	/**
	 * Returns when the fragment is not added, because updateAdapter calls methods on the cast
	 * getActivity() result and would fail there. Otherwise the refueling adapter is reset after
	 * its list has been replaced, even when the cost list is the one shown.
	 */
	final void reload() {
		if (!isAdded())
			return;

		updateAdapter();
		refuelingAdapter.reset();
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Without this call, the fragment would receive no options menu selections in
		// onOptionsItemSelected.
		setHasOptionsMenu(true);
		// Captures the activity's lists here so that onCreateView can hand them to the adapter
		// constructors.
		refuelingItems = ((ActivityMain)getActivity()).refuelingItems;
		costItems = ((ActivityMain)getActivity()).costItems;
		// Starting value for the latch in markRefreshed.
		refreshed = ((ActivityMain)getActivity()).isRefreshed();
	}

	@Override
	public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Adds no items of its own; it only delegates.
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without attaching to the container, because the fragment manager adds the
		// returned view itself.
		View view = inflater.inflate(R.layout.list_fragment, container, false);
		recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
		// Declares that the RecyclerView's own size does not depend on adapter content, so item
		// changes can skip a full relayout of the view.
		recyclerView.setHasFixedSize(true);
		layoutManager = new LinearLayoutManager(getActivity());
		recyclerView.setLayoutManager(layoutManager);
		// Both adapters exist from here on, so any updateAdapter call must come after this line.
		refuelingAdapter = new FuelingListAdapter(((ActivityMain) getActivity()), refuelingItems);
		costAdapter = new CostAdapter(((ActivityMain) getActivity()), costItems);

		// Fetched before updateAdapter, so the menu handlers and clearDatabase have a database
		// once the view exists.
		database = ((ActivityMain)getActivity()).getDatabase();

		getActivity().getSharedPreferences(preferencesName, Context.MODE_PRIVATE);

		// Recalculates and attaches the adapter chosen by showsCosts, which is true unless
		// setShowsRefuelings(true) ran earlier.
		updateAdapter();
		return view;
	}

	// 403 fills the database with generated sample refuelings, 404 clears it
	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		// Each handled command ends by refreshing the list, telling the activity, and returning
		// true to consume the event; any other id goes to the superclass.
		int itemId = item.getItemId();
		switch (itemId) {
		case 403:
			// This cursor is opened only to count the existing rows; it is closed in both branches
			// below.
			Cursor readCursor = database.queryFuel(getDatabaseName());
			// Seeding runs only when the fuel query returns five rows or fewer; with six or more,
			// it shows a toast and inserts nothing. Rows already present are kept, and the 62
			// generated rows are added on top of them.
			if (readCursor.getCount() > 5) {
				Toast.makeText(getActivity(), R.string.info_database_is_prepared, Toast.LENGTH_SHORT).show();
				readCursor.close();
			} else {
				// Base coordinates that each seeded row scatters around; see the gps values below.
				Double gpsLatitude = 50.068434;
				Double gpsLongitude = 19.933405;
				Date date = new Date();
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(date);
				// Moves the start back by length + 1 days. With 62 rows, the first record is dated
				// 63 days before now and, advancing one day per row, the last one 2 days before
				// now.
				calendar.add(Calendar.DAY_OF_YEAR, -odometerVolumes.length - 1);
				// The float literal is widened to double, so the starting price is the nearest
				// float to 5.1 rather than exactly 5.1.
				double prize = 5.1f;
				for (int i = 0; i < odometerVolumes.length; i++) {
					Date rowDate;
					rowDate = calendar.getTime();
					double odometerValue;
					double volumesValue;
					// The first row has no previous odometer reading, so its distance is 0.
					if (i == 0) {
						odometerValue = 0;
						volumesValue = odometerVolumes[0][1];
					} else {
						double odoCurrent = odometerVolumes[i][0], odoPrev = odometerVolumes[i - 1][0];
						// Distance is the step between consecutive column-0 values: for row 1,
						// 351820 - 350904 = 916.
						odometerValue = odoCurrent - odoPrev;
						volumesValue = odometerVolumes[i][1];
					}
					ContentValues contentValues = new ContentValues();
					contentValues.put("prize", prize);
					contentValues.put("volumes", volumesValue);
					contentValues.put("refuel_type", 1);
					contentValues.put("distance", odometerValue);
					// Math.random() lies in [0, 1), so the product lies in [2.5, 5.0) and the int
					// cast yields 2, 3 or 4; for example, 0.5 gives 3.75, stored as 3.
					contentValues.put("rating", (int) (Math.random() * 2.5 + 2.5));
					// The date is formatted before the calendar advances, so row i gets the start
					// date plus i days.
					contentValues.put("date", dateTimeFormat.format(rowDate));
					// The offset (r * 5 - 2.5) / 25 lies in [-0.1, 0.1); for example, r = 0.9
					// gives 2 / 25 = 0.08 added to the base latitude. The longitude uses a
					// separate random draw.
					contentValues.put("gps_latitude", gpsLatitude + (Math.random() * 5 - 2.50) / 25);
					contentValues.put("gps_longitude", gpsLongitude + (Math.random() * 5 - 2.50) / 25);
					calendar.add(Calendar.DAY_OF_YEAR, 1);
					// The candidate differs from the current price by up to 0.25 either way, since
					// (0.5 - r) * 0.5 lies in (-0.25, 0.25], and it is rounded through float.
					double newPrize = (float) (prize + (0.50 - Math.random()) * 0.5);
					// The candidate replaces prize only when it lies strictly between 0.85 and
					// 1.20; otherwise the previous price carries over to the next row.
					if (newPrize < 1.20 && newPrize > 0.85)
						prize = newPrize;
					// Each insert uses the database name current at that iteration. The price
					// stored in this row was fixed before the candidate above was computed.
					database.insertRow(getDatabaseName(), contentValues);
				}
				readCursor.close();
			}
			// Runs after both branches, including the toast case, so the list is refreshed even
			// when nothing was inserted.
			updateAdapter();
			((ActivityMain) getActivity()).refreshAfterChange();
			return true;
		case 404:
			// Deletes row by row through clearDatabase, then refreshes the same way as seeding.
			clearDatabase();
			updateAdapter();
			((ActivityMain) getActivity()).refreshAfterChange();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public final void onStop() {
		// Saved before super.onStop, so the choice is persisted each time the fragment stops;
		// commit writes synchronously and its boolean result is ignored.
		SharedPreferences mSettings = getActivity().getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = mSettings.edit();
		// The key content_visible holds showsCosts, so true means the cost list was showing.
		editor.putBoolean("content_visible", showsCosts);
		editor.commit();
		super.onStop();
	}

	/**
	 * Reselecting the tab leaves the fragment as it is.
	 */
	@Override
	public final void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	@Override
	public final void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		// Adds this fragment into the activity's content area under the tag info and attaches it,
		// within the transaction supplied by the ActionBar.
		ft.add(android.R.id.content, this, "info");
		ft.attach(this);
	}

	@Override
	public final void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
		// Detaching keeps the fragment instance but tears down its view; when it is attached
		// again, onCreateView runs again and rebuilds both adapters.
		ft.detach(this);
	}
}
