/*
 * Checks ActivityMain's tabs and figures against rows written straight into the database before
 * the activity starts. metricUnits() sets euro, km, litre and l/100km preferences and opens a
 * CarDatabase. refuel() and cost() then insert rows into the car table and the costs table, and
 * start() builds the activity that reads them. Pages are reached through MainTabsFragment's static
 * viewPager, and pageTexts() lays out a page's list and joins its texts, each followed by |, so
 * assertions can match runs of label and value. Other tests fill refuelingItems in memory and call
 * recalculate() and the statistics methods directly.
 */
package com.obdelia.light;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.menu.MenuItemImpl;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obdelia.light.model.RefuelingItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private Context context;
    private CarDatabase db;

    @Before
    public void metricUnits() {
        context = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("currencyList", "Euro (\u20AC)").putString("millageList", "km")
                .putString("volumeList", "l").putString("fuelefficiencyList", "l/100km").commit();
        db = new CarDatabase(context).open();
        db.queryCars().close();
    }

    private void refuel(String date, double volume, double distance, int type) {
        ContentValues v = new ContentValues();
        v.put("date", date);
        v.put("volumes", volume);
        v.put("distance", distance);
        // Every refueling is priced at 2 per unit, so its fuel cost is volume × 2.
        v.put("prize", 2.0);
        v.put("refuel_type", type);
        db.insertRow("moj_samochod", v);
    }

    private void cost(String date, double amount, String title) {
        ContentValues v = new ContentValues();
        v.put("date", date);
        v.put("statistic_cost", amount);
        v.put("statistic_title", title);
        db.insertRow("statistics_table", v);
    }

    private ActivityMain start() {
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    private ActivityMain showTab(ActivityMain main, int tab) {
        // viewPager is static, so this reaches the pager of the last created tab fragment without
        // a view lookup.
        MainTabsFragment.viewPager.setCurrentItem(tab, false);
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    private static String texts(View view) {
        // A TextView adds its text and a |; any other view adds only its children's texts, and a
        // view with no children adds nothing.
        if (view instanceof TextView) return ((TextView) view).getText() + "|";
        StringBuilder all = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return all.toString();
    }

    private static View page(int tab) {
        return ((android.support.v4.app.Fragment) MainTabsFragment.viewPager.getAdapter()
                .instantiateItem(MainTabsFragment.viewPager, tab)).getView();
    }

    private String pageTexts(ActivityMain main, int tab) {
        View page = page(tab);
        RecyclerView list = page.findViewById(R.id.recycler_view);
        if (list != null) {
            // The list is measured and laid out by hand at 1000 × 5000 px so that its rows bind
            // and their texts can be read.
            list.measure(0, 0);
            list.layout(0, 0, 1000, 5000);
        }
        return texts(page);
    }

    @Test
    public void startsEmptyWithSixTabs() {
        ActivityMain main = start();
        // Six tabs and the empty-consumption text appear when no refueling rows exist.
        assertEquals(6, MainTabsFragment.tabLayout.getTabCount());
        assertEquals(context.getString(R.string.summary_consumption__text_empty),
                ((TextView) main.findViewById(R.id.summary_consumption)).getText().toString());
        // The activity's items stay in the overflow; the tab's period item is in the bar.
        Menu menu = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu();
        assertFalse(((MenuItemImpl) menu.findItem(R.id.menu_cars)).requiresActionButton());
        assertTrue(((MenuItemImpl) menu.findItem(R.id.summary_time_period)).requiresActionButton());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real text sizes, for the dialog's layout
    @Config(qualifiers = "w411dp-h731dp-xhdpi")
    public void tabsShowFiguresFromStoredEntries() {
        refuel("2024-01-01 08:00:00", 40, 0, 0);
        refuel("2024-01-10 08:00:00", 35, 500, 0);
        refuel("2024-01-20 08:00:00", 30, 400, 0);
        cost("2024-01-05 08:00:00", 120, "Oil change");
        cost("2024-01-15 08:00:00", 30, "Wash");
        ActivityMain main = start();
        // reserve algorithm: (40 + 35) l over 900 km
        assertEquals("8.33l/100km",
                ((TextView) main.findViewById(R.id.summary_consumption)).getText().toString());
        String statistics = pageTexts(main, 1);
        // 150 is the two costs added up: 120 + 30.
        assertTrue(statistics.contains("150"));
        assertTrue(statistics.contains("450")); // the average trip
        // the statistics tab stores its consumption for the map's cost estimate
        assertEquals(8.33f, context.getSharedPreferences(SummaryFragment.prefsName, Context.MODE_PRIVATE)
                .getFloat(SummaryFragment.fuelEfficiencyKey, -1f), 1e-2);
        String timeline = pageTexts(showTab(main, 2), 2);
        // The timeline lists the newest entries first, so the wash on the 15th comes before the
        // oil change on the 5th.
        assertTrue(timeline.indexOf("Wash") < timeline.indexOf("Oil change"));
        ((RecyclerView) page(2).findViewById(R.id.recycler_view)).getChildAt(0)
                .findViewById(R.id.card_view).performClick();
        // The clicked first row is the newest entry, the refueling of the 20th. Its 30 l at 2 each
        // gives 60.00 in the detail dialog.
        shadowOf(Looper.getMainLooper()).idle();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("60.00", ((TextView) dialog.findViewById(R.id.fuel_cost_row)).getText().toString().trim());
        // a reserve entry under the car's reserve algorithm is highlighted
        assertEquals(context.getResources().getColor(R.color.indicated_text_color_green),
                ((TextView) dialog.findViewById(R.id.fuel_consumption)).getCurrentTextColor());
        // A positive height shows that the edit button is laid out with real text sizes.
        assertTrue(dialog.findViewById(R.id.edit_button).getHeight() > 0);
        // Tab 4 lists refuelings by date, and tab 5 lists costs by title.
        assertTrue(pageTexts(showTab(main, 4), 4).contains("2024-01-20 08:00:00"));
        assertTrue(pageTexts(showTab(main, 5), 5).contains("Oil change"));
    }

    @Test
    public void sampleHandlerFillsTheTableAndClearHandlerEmptiesIt() {
        ActivityMain main = showTab(start(), 4);
        // Menu item 403 fills the refuel table with 62 entries, and 404 empties it, as
        // getRefuelCount() shows.
        shadowOf(main).clickMenuItem(403);
        assertEquals(62, main.getRefuelCount());
        shadowOf(main).clickMenuItem(404);
        assertEquals(0, main.getRefuelCount());
    }

    @Test
    public void chartShowsTripsKeepsDatesAndGoesFullscreen() {
        refuel("2024-01-01 08:00:00", 40, 0, 0);
        refuel("2024-01-10 08:00:00", 35, 500, 0);
        ActivityMain main = showTab(start(), 3);
        double trip = -1;
        // Finds the series titled with the distance string; its point at index 1 is the second
        // refueling's trip of 500.
        for (StatisticsChart chart : main.getChartFragment().chartView.series)
            if (chart.sourceSeries.getTitle().equals(context.getString(R.string.chart_distance)))
                trip = chart.sourceSeries.getY(1);
        assertEquals(500, trip, 1e-3);
        long newest = main.getRefuelings().get(0).getTimeMillis();
        shadowOf(main).clickMenuItem(R.id.chart_time_period);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 2, 2); // last 5
        // Choosing a period leaves the activity's refueling list in the same order, newest first.
        assertEquals(newest, main.getRefuelings().get(0).getTimeMillis());
        shadowOf(main).clickMenuItem(R.id.chart_fullscreen);
        assertEquals(ChartActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void chartKeepsItsLabelsAcrossAPause() {
        ActivityController<ActivityMain> controller = Robolectric.buildActivity(ActivityMain.class).setup();
        showTab(controller.get(), 3);
        controller.pause();
        // selection 0, labels shown, label mode date and value
        SharedPreferences prefs = context.getSharedPreferences("main_preferences", Context.MODE_PRIVATE);
        String car = controller.get().getCar().getFuelTableName();
        // The chart setting for this car is written while the activity is paused. The next resume
        // must read it and the next pause must write the same string back.
        prefs.edit().putString(car, "0;;1;2").commit();
        controller.resume();
        controller.pause();
        assertEquals("0;;1;2", prefs.getString(car, ""));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void barsTakeTheirEntryColors() {
        BarChartView plot = new BarChartView(context, 200, 100);
        ArrayList<BarChartView.BarEntry> entries = new ArrayList<>();
        entries.add(new BarChartView.BarEntry(1f, 1, Color.RED));
        plot.setEntries(entries);
        // Set after setEntries() and before render(), so the bar is painted in its entry's red.
        plot.useEntryColors = true;
        plot.render();
        // the one bar spans x 20 to 58 and y 9 to 90
        assertEquals(Color.RED, plot.bitmap.getPixel(40, 60));
    }

    private static RefuelingItem item(long id, String date, float volume, float distance, int type) {
        // Every item has a unit price of 2, which matches the 220 fuel cost for 110 l asserted
        // below.
        return new RefuelingItem(id, distance, volume, date, 2f, 4f, "", 0d, 0d, type);
    }

    @Test
    public void recalculateAndStatisticsFollowTheAlgorithm() {
        ActivityMain main = start();
        // The list is empty because no rows are stored, and items are added newest first, in the
        // order the activity keeps them.
        ArrayList<RefuelingItem> items = main.refuelingItems;
        // newest first: full (11), part (1), full (11), full (11)
        items.add(item(4, "2024-01-30 08:00:00", 20, 300, 11));
        items.add(item(3, "2024-01-20 08:00:00", 10, 200, 1));
        items.add(item(2, "2024-01-10 08:00:00", 30, 500, 11));
        items.add(item(1, "2024-01-01 08:00:00", 50, 0, 11));
        main.fuelAlgorithm = Refueling.Algorithm.full;
        main.recalculate();
        assertEquals(6f, items.get(2).getConsumption(), 1e-4);   // 30 l over 500 km
        assertEquals(6f, items.get(0).getConsumption(), 1e-4);   // (10 + 20) l over 500 km
        assertEquals(0.12f, items.get(2).getUnitCost(), 1e-4);     // 60 over 500 km
        assertTrue(items.get(0).isPartial());
        assertFalse(items.get(2).isPartial());
        assertTrue(items.get(3).isPartial());                      // nothing before the first
        assertEquals(700f, items.get(0).getTotalDistance(), 1e-4);
        // The item before the newest is id 3, the part refueling.
        assertEquals(Long.valueOf(3), items.get(0).getItemBefore());

        // A count of 10 covers all four items, and a count of 0 covers none. Fuel is 50 + 30 + 10
        // + 20 = 110, at 2 each giving 220.
        Refueling all = main.calculateStatistics(Refueling.Algorithm.full, 10);
        assertEquals(6f, all.consumption, 1e-4);
        assertEquals(110f, all.fuelAmount, 1e-4);
        assertEquals(4, all.unitCount);
        assertTrue(all.fullTank);
        assertEquals(2f, all.costPerUnit, 1e-4);
        assertEquals(220f, all.fuelCost, 1e-4);

        // the latest two: a full one after a part one gives no consumption of its own span
        Refueling two = main.calculateStatisticsBetween(Refueling.Algorithm.full,
                items.get(1).getDate(), new Date(items.get(0).getTimeMillis()));
        assertEquals(2, two.unitCount);
        assertEquals(0f, two.consumption, 0f);

        // reserve mode: every entry here is a part refueling, so nothing is computed
        Refueling reserve = main.calculateStatistics(Refueling.Algorithm.reserve, 10);
        assertEquals(0f, reserve.consumption, 0f);
        assertFalse(reserve.fullTank);
        assertEquals(0, main.calculateStatistics(Refueling.Algorithm.full, 0).unitCount);
    }

    @Test
    public void largePartRefuelingIsEstimatedWhenTheCapacityIsEnabled() {
        ActivityMain main = start();
        // With a capacity of 45 enabled, the 46 l part refueling is larger than the tank. It is
        // treated as an estimated reserve, and its consumption is the earlier 40 l over the 600 km
        // trip, about 6.67.
        main.currentCar.setTankCapacityEnabled(true);
        main.currentCar.setTankCapacity(45);
        main.fuelAlgorithm = Refueling.Algorithm.reserve;
        main.refuelingItems.add(item(2, "2024-01-10 08:00:00", 46, 600, 1));
        main.refuelingItems.add(item(1, "2024-01-01 08:00:00", 40, 0, 0));
        main.recalculate();
        assertEquals(RefuelingItem.FuelStatus.EstimatedReserve,
                main.refuelingItems.get(0).getStatusFor(Refueling.Algorithm.reserve));
        assertEquals(40f / 600 * 100, main.refuelingItems.get(0).getConsumption(), 1e-4);
    }

    @Test
    public void statisticsShowEachFigureInItsUnit() {
        // US units apply to this test only; they are written after metricUnits() has set the
        // metric ones.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("millageList", "mi")
                .putString("volumeList", "gal us").putString("fuelefficiencyList", "MPG US").commit();
        refuel("2024-01-01 08:00:00", 40, 0, 0);
        refuel("2024-01-10 08:00:00", 35, 500, 0);
        refuel("2024-01-20 08:00:00", 30, 400, 0);
        cost("2024-01-05 08:00:00", 120, "Oil change");
        String statistics = pageTexts(start(), 1);
        // money stays money: 210 for fuel and 120 other over 559.25 mi
        assertTrue(statistics.contains("|Other costs|120\u20AC|Total costs|330\u20AC|Total cost per distance|0.59\u20AC/mi|"));
        // 2 per l is 7.57 per US gallon; 35 l is 9.25 gal; 450 km is 279.62 mi; 0.16 and 0.175 per km
        assertTrue(statistics.contains("|Average|0.27 +(0.21)\u20AC/mi|"));
        assertTrue(statistics.contains("|Average|7.57\u20AC|"));
        assertTrue(statistics.contains("|Average|9.25gal|"));
        assertTrue(statistics.contains("|Average|279.62mi|"));
    }

    @Test
    public void currentWeekStartsOnItsFirstDay() {
        // The week begins on the locale's first day, at midnight.
        Calendar week = Calendar.getInstance();
        week.set(Calendar.DAY_OF_WEEK, week.getFirstDayOfWeek());
        week.set(Calendar.HOUR_OF_DAY, 0);
        week.set(Calendar.MINUTE, 0);
        week.set(Calendar.SECOND, 0);
        week.set(Calendar.MILLISECOND, 0);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String first = format.format(week.getTime());
        week.add(Calendar.HOUR_OF_DAY, -16); // 08:00 the day before
        refuel(format.format(week.getTime()), 40, 0, 0);
        refuel(first, 35, 500, 0);
        // The statistics tab's saved period is set to 2, which the assertions below show to be the
        // current week.
        context.getSharedPreferences(StatisticsFragment.PREFERENCES_NAME, Context.MODE_PRIVATE).edit()
                .putInt("summary_saved_time_period", 2).commit();
        String statistics = pageTexts(start(), 1);
        // From is the week's first day at midnight, and only the refueling on that day is counted,
        // since the one 16 hours earlier falls before it.
        assertTrue(statistics.contains("|From|" + first + "|"));
        assertTrue(statistics.contains("|Refuelings|1"));
    }
}
