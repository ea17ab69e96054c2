/*
 * Shows a fuel consumption summary for a chosen period: a heading, the from/to timestamps, the
 * consumption figure and a bar chart of per-refueling consumption. For calendar periods,
 * selectPeriod computes bounds in startDate and endDate; for the others it asks for the last N
 * refuelings. It then calls loadSummary, which gets statistics from ActivityMain, fills the views,
 * and calls calculateConsumption to rebuild the chart data before rendering it into the list
 * table. The chosen period index and the last consumption figure are written to the
 * main_preferences store after every selection, on detach and when the tab is unselected.
 * onDataChanged re-runs the current period after the data or units change.
 */
package com.obdelia.light;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.obdelia.light.model.RefuelingItem;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public final class SummaryFragment extends Fragment implements ActionBar.TabListener {
    public static String prefsName = "main_preferences";
    /**
     * Holds the last shown consumption; -1 is stored when no figure could be computed.
     */
    public static String fuelEfficiencyKey = "summary_fuel_efficiency";
    /**
     * Period index into periodOptions, read back in onCreateView with 0 (last five refuelings) as
     * the default.
     */
    private static String timePeriodKey = "summary_saved_time_period";
    public String currentWeekLabel;
    public String currentMonthLabel;
    public String currentTermLabel;
    public String currentYearLabel;
    public String last5Label;
    public String last10Label;
    public String wholeDataLabel;
    /**
     * The order must match the cases of selectPeriod: 0 and 1 are the last 5 and 10 refuelings, 2
     * the week, 3 the month, 4 the quarter, 5 the year and 6 all data. The dialog's chosen
     * position is passed straight to selectPeriod.
     */
    CharSequence[] periodOptions;
    List<RefuelingItem> refuelings;
    /**
     * Formats startDate and endDate for the date views using the default locale.
     */
    final SimpleDateFormat timestampFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    Refueling.Algorithm fuelMode = Refueling.Algorithm.reserve;
    /**
     * Colour of the consumption figure when the last refueling was counted; loadFuelMode replaces
     * it with a resource colour.
     */
    int highlightColor = Color.GREEN;
    /**
     * Chart source; reset and refilled by each calculateConsumption call.
     */
    CostStatistics consumptionStats = new CostStatistics("Fuel consumption", "Fuel consumption");
    boolean lastRefuelCalculated = false;
    //region fields
    BarChartView plot;
    private LinearLayout mainLayout;
    private TableLayout summaryHeadTable;
    private TextView dateInfoView;
    private TextView dateFromView;
    private TextView dateToView;
    private TableLayout listTable;
    private TextView consumptionView;
    private TextView headInfoView;
    //endregion
    private float consumption = -1f; // no fuel consumption
    /**
     * Overwritten from preferences in onCreateView before it is used.
     */
    private int periodIndex = 1;
    /**
     * Period bounds. For calendar periods selectPeriod sets them before loading; for count-based
     * periods loadSummary replaces them with the range the statistics covered.
     */
    Date startDate = new Date();
    Date endDate = new Date();
    /**
     * Limited to two fraction digits in onCreateView, so 6.4567 is shown as 6.46 in the default
     * locale's notation.
     */
    NumberFormat numberFormat = NumberFormat.getInstance();
    public UnitPreferences calculator;
    private View.OnClickListener periodClickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View v) {
            showPeriodDialog();
        }
    };

    /**
     * Clears the time fields, then steps back one day at a time until WEEK_OF_YEAR changes. The
     * loop always runs at least once. startDate ends at midnight of the first day of the current
     * week. Which week a day belongs to depends on the locale's first day of the week.
     */
    private void setCurrentWeekPeriod() {
        // The end bound is the current moment, so the range stops at now rather than at the end of
        // the week.
        endDate = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(endDate);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        int currentWeek = calendar.get(Calendar.WEEK_OF_YEAR);
        while (calendar.get(Calendar.WEEK_OF_YEAR) == currentWeek) {
            startDate = calendar.getTime();
            calendar.add(Calendar.DATE, -1);
        }
        dateInfoView.setText("(" + currentWeekLabel + ")");
    }

    /**
     * ilosc selects the query: 0 means use the startDate..endDate range, and any other value is a
     * count of most recent refuelings passed to calculateStatistics.
     */
    private void loadSummary(int ilosc) {
        Refueling statistics;
        ActivityMain activity = (ActivityMain) getActivity();
        if (ilosc == 0) {
            statistics = activity.calculateStatisticsBetween(this.fuelMode, startDate, endDate);
        } else {
            statistics = activity.calculateStatistics(this.fuelMode, ilosc);
            startDate = statistics.fromDate;
            endDate = statistics.toDate;
        }
        // Read after the statistics call and before calculateConsumption, which walks this list
        // against the period bounds.
        refuelings = activity.refuelingItems;
        lastRefuelCalculated = activity.lastRefuelIsFull;
        Log.i("Summary Fragment", "Last refuel calculated:" + lastRefuelCalculated);
        calculateConsumption();
        // Clears the previous chart row; without this, every reload would append another chart
        // below the old one.
        listTable.removeAllViews();
        dateInfoView.setVisibility(View.VISIBLE);
        summaryHeadTable.setVisibility(View.VISIBLE);
        dateFromView.setText(timestampFormat.format(startDate));
        dateToView.setText(timestampFormat.format(endDate));
        // With more than one counted unit, a consumption figure may exist. The figure is drawn in
        // the highlight colour when lastRefuelIsFull is set and in grey otherwise; both fuel modes
        // use the same highlight colour.
        if (statistics.unitCount > 1) {
            headInfoView.setText(getString(R.string.summary_head_main));
            headInfoView.setTextColor(getResources().getColor(R.color.indicated_text_color_blue));
            consumptionView.setTextSize(32.0f);
            consumption = statistics.consumption;
            if (lastRefuelCalculated) {
                switch (fuelMode) {
                    case reserve:
                        consumptionView.setTextColor(highlightColor);
                        break;
                    case full:
                        consumptionView.setTextColor(highlightColor);
                        break;
                }
            } else {
                consumptionView.setTextColor(Color.GRAY);
            }
            // A non-positive consumption with several units is reported as one refueling with
            // unspecified distance, while consumption keeps that value for savePreferences.
            if (consumption > 0) {
                // Converts the stored consumption to the user's display units and appends
                // consumptionUnit; for example, a converted 6.4567 shows as 6.46 followed by the
                // unit string.
                consumptionView.setText(numberFormat.format(
                        calculator.toDisplayConsumption(
                                statistics.consumption)) + calculator.consumptionUnit);
            } else {
                headInfoView.setText(getString(R.string.summary_head_one_refueling));
                consumptionView.setTextSize(16.0f);
                consumptionView.setText(getString(R.string.info_distance_unspecified));
            }
        } else if (statistics.unitCount == 1) {
            headInfoView.setText(getString(R.string.summary_head_one_refueling));
            consumptionView.setTextSize(16.0f);
            consumptionView.setText(getString(R.string.summary_consumption__text_only_one));
            consumption = -1.0f;
            dateFromView.setText(timestampFormat.format(startDate));
            dateToView.setText(timestampFormat.format(endDate));
            ((ActivityMain) getActivity()).showUsageHint();
        } else {
            headInfoView.setText(getString(R.string.summary_head_no_data));
            consumptionView.setTextSize(16.0f);
            // With zero units in the period, the text says there is no data for this period if the
            // car has any refuelings at all. Otherwise the empty-state text is shown and the date
            // header and period label are hidden.
            if (((ActivityMain) getActivity()).getRefuelCount() > 0) {
                consumptionView.setText(getString(R.string.summary_consumption__text_no_data));
            } else {
                // no entry at all
                consumptionView.setText(getString(R.string.summary_consumption__text_empty));
                headInfoView.setText(getString(R.string.summary_head_no_data_1));
                summaryHeadTable.setVisibility(View.GONE);
                dateInfoView.setVisibility(View.GONE);
            }
            consumption = -1.0f;
        }

        // The chart is rendered in every branch, from the values calculateConsumption just
        // gathered, even when there are none.
        plot.setEntries(consumptionStats.values);
        plot.useEntryColors = true;
        plot.setShowLegend(true);
        plot.render();
        // A fresh stats_plot view is inflated on each load; its title is hidden and the rendered
        // bitmap becomes the image's background.
        View view = ((LayoutInflater) getActivity().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.stats_plot, null);
        TextView textView = (TextView) view.findViewById(R.id.simple_plot_title);
        ImageView imageView = (ImageView) view.findViewById(R.id.simple_plot_id);
        textView.setText(getString(R.string.statistics_function_summary_plot));
        textView.setVisibility(View.GONE);
        imageView.setBackgroundDrawable(new BitmapDrawable(plot.bitmap));


        TableRow row = new TableRow(getActivity());
        TableRow.LayoutParams layoutParams = new TableRow.LayoutParams();
        layoutParams.width = TableLayout.LayoutParams.MATCH_PARENT;
        // Spanning two columns at the parent's width lets the chart take the full width of the
        // table.
        layoutParams.span = 2;
        view.setLayoutParams(layoutParams);
        row.addView(view);
        listTable.addView(row);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for onCreateOptionsMenu to be called for this fragment.
        setHasOptionsMenu(true);
        new PreferenceInitializer(getActivity()).initPreferences();
        // Labels are resolved here because getString needs the fragment attached; they feed both
        // periodOptions and the bracketed period text in dateInfoView.
        currentWeekLabel = getString(R.string.summary_currentWeek);
        currentMonthLabel = getString(R.string.summary_currentMonth);
        currentTermLabel = getString(R.string.summary_currentTerm);
        currentYearLabel = getString(R.string.summary_curretnYear);
        last5Label = getString(R.string.summary_5refueling);
        last10Label = getString(R.string.summary_10refueling);
        wholeDataLabel = getString(R.string.summary_wholeData);
        periodOptions = new CharSequence[]
                { last5Label, last10Label, currentWeekLabel, currentMonthLabel, currentTermLabel, currentYearLabel, wholeDataLabel };
        refuelings = new ArrayList<RefuelingItem>();
        // Created here; onDataChanged checks it for null before reloading it.
        calculator = new UnitPreferences(getActivity());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        // Counts the items already in the menu so the loop below changes only the items this
        // fragment inflates.
        int first = menu.size();
        menuInflater.inflate(R.menu.summary_fragment, menu);
        // Forces this fragment's menu items into the action bar.
        for (int i = first; i < menu.size(); i++) {
            MenuItemCompat.setShowAsAction(menu.getItem(i),
                    MenuItemCompat.SHOW_AS_ACTION_ALWAYS
                            | MenuItemCompat.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        }
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.summary, parent, false);
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        mainLayout = (LinearLayout) root.findViewById(R.id.summary_layout_main);
        // The chart is as wide as the display and 120sp tall: scaledDensity 2.0 gives 240 + 0.5,
        // truncated to 240 px.
        plot = new BarChartView(getActivity(),
                display.getWidth(),
                (int) ((getResources().getDisplayMetrics().scaledDensity * 120 + 0.5f)));
        summaryHeadTable = (TableLayout) root.findViewById(R.id.summary_head_table);
        dateFromView = (TextView) root.findViewById(R.id.summary_date_from);
        dateToView = (TextView) root.findViewById(R.id.summary_date_to);
        consumptionView = (TextView) root.findViewById(R.id.summary_consumption);
        dateInfoView = (TextView) root.findViewById(R.id.summary_dateInfo);
        headInfoView = (TextView) root.findViewById(R.id.summary_head_info);
        listTable = (TableLayout) root.findViewById(R.id.summary_list);
        // Set before selectPeriod below, which formats the consumption through loadSummary.
        numberFormat.setMaximumFractionDigits(2);
        // Must come before selectPeriod so that fuelMode and highlightColor are in place when the
        // summary loads.
        loadFuelMode();
        periodIndex = getActivity().getSharedPreferences(SummaryFragment.prefsName,
                Context.MODE_PRIVATE).getInt(timePeriodKey, 0);
        // Loads the summary at once, so every view lookup above has to be done first.
        selectPeriod(periodIndex);
        return root;
    }

    @Override
    public void onDestroyView() {
        // The chart is recycled along with the views; onCreateView creates a new one each time.
        plot.recycle();
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        // Persists the period and consumption when the fragment leaves its activity.
        savePreferences();
        super.onDetach();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.summary_time_period:
                showPeriodDialog();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
        // Tab callbacks for an action bar host: selecting adds this fragment over the content area
        // and attaches it, and unselecting saves preferences and then detaches it.
        fragmentTransaction.add(android.R.id.content, this, "apple");
        fragmentTransaction.attach(this);
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
        savePreferences();
        fragmentTransaction.detach(this);
    }

    private void showPeriodDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.summary_period_selcetor_title));
        // The current periodIndex is preselected; choosing a row loads that period and closes the
        // dialog.
        builder.setSingleChoiceItems(
                periodOptions,
                periodIndex,
                new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialogInterface, int position) {
                        selectPeriod(position);
                        dialogInterface.cancel();
                    }
                });
        builder.create();
        builder.show();
    }

    private void selectPeriod(int item) {
        // Stored even when the index has no case below; then nothing is reloaded, but the index is
        // still saved.
        periodIndex = item;
        switch (item) {
            // Count-based periods: loadSummary fetches the last 5 or 10 refuelings and takes the
            // dates from the result.
            case 0:
                dateInfoView.setText("(" + last5Label + ")");
                loadSummary(5);
                break;
            case 1:
                dateInfoView.setText("(" + last10Label + ")");
                loadSummary(10);
                break;
            case 2:
                setCurrentWeekPeriod();
                loadSummary(0);
                break;
            case 3:
                // Month start: the time is cleared and the day set to 1, so on the 17th at 14:05
                // startDate becomes the 1st of the same month at 00:00.
                endDate = new Date();
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);
                calendar.set(Calendar.DAY_OF_MONTH, 1);
                startDate = calendar.getTime();
                dateInfoView.setText("(" + currentMonthLabel + ")");
                loadSummary(0);
                break;
            case 4:
                endDate = new Date();
                Calendar quarterStart = Calendar.getInstance();
                quarterStart.set(Calendar.HOUR_OF_DAY, 0);
                quarterStart.set(Calendar.MINUTE, 0);
                quarterStart.set(Calendar.SECOND, 0);
                quarterStart.set(Calendar.MILLISECOND, 0);
                // Date.getMonth is 0-based, so May (4) falls in cases 3 to 5 and the quarter
                // starts at month index 3, the 1st of April. getYear counts from 1900, hence the
                // +1900; the set call keeps the time fields cleared above.
                switch (endDate.getMonth()) {
                    case 0:
                    case 1:
                    case 2:
                        quarterStart.set(quarterStart.getTime().getYear() + 1900, 0, 1);
                        break;

                    case 3:
                    case 4:
                    case 5:
                        quarterStart.set(quarterStart.getTime().getYear() + 1900, 3, 1);
                        break;

                    case 6:
                    case 7:
                    case 8:
                        quarterStart.set(quarterStart.getTime().getYear() + 1900, 6, 1);
                        break;

                    default:
                        quarterStart.set(quarterStart.getTime().getYear() + 1900, 9, 1);
                        break;
                }
                startDate = quarterStart.getTime();
                dateInfoView.setText("(" + currentTermLabel + ")");
                loadSummary(0);
                break;
            case 5:
                endDate = new Date();
                Calendar yearStart = Calendar.getInstance();
                yearStart.set(Calendar.HOUR_OF_DAY, 0);
                yearStart.set(Calendar.MINUTE, 0);
                yearStart.set(Calendar.SECOND, 0);
                yearStart.set(Calendar.MILLISECOND, 0);
                // Year start: the 1st of January at 00:00 of the current year, with the same +1900
                // rule as the quarter.
                yearStart.set(yearStart.getTime().getYear() + 1900, 0, 1);
                startDate = yearStart.getTime();
                dateInfoView.setText("(" + currentYearLabel + ")");
                loadSummary(0);
                break;
            case 6:
                dateInfoView.setText("(" + wholeDataLabel + ")");
                // Whole data is requested as the last 10000 refuelings.
                loadSummary(10000);
                break;
        }
        // Saved after every selection, together with the consumption that loadSummary just set.
        savePreferences();
    }

    private void savePreferences() {
        SharedPreferences.Editor edit;
        SharedPreferences pref = getActivity().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        edit = pref.edit();
        edit.putInt(timePeriodKey, periodIndex);
        edit.putFloat(fuelEfficiencyKey, consumption);
        // commit() writes synchronously before returning.
        edit.commit();
    }

    private void loadFuelMode() {
        fuelMode = ((ActivityMain) getActivity()).fuelAlgorithm;
        Resources res = getResources();
        // Both handled algorithms use the same green; any other value keeps the previous
        // highlightColor.
        switch (fuelMode) {
            case reserve:
                highlightColor = res.getColor(R.color.indicated_text_color_green);
                break;
            case full:
                highlightColor = res.getColor(R.color.indicated_text_color_green);
                break;
        }
    }

    /**
     * Rebuilds consumptionStats from the consumptions of non-partial refuelings within the
     * period. Only refuelings whose real or estimated status matches fuelMode are counted.
     */
    private void calculateConsumption() {
        RefuelingItem refuel;
        Date currentDate;
        RefuelingItem.FuelStatus currentItemFuelStatus;
        consumptionStats.reset();
        // Stops one short of the end, so the list's last element is never added to the chart.
        for (int i = 0; i < refuelings.size() - 1; i++) {
            refuel = refuelings.get(i);
            currentItemFuelStatus = refuel.getStatusFor(fuelMode);
            currentDate = new Date(refuel.getTimeMillis());
            // Both bounds are inclusive: a refueling exactly at startDate or endDate counts.
            if ((currentDate.after(startDate) && currentDate.before(endDate))
                    || currentDate.equals(startDate)
                    || currentDate.equals(endDate)) {
                switch (fuelMode) {
                    case reserve:
                        if (currentItemFuelStatus == RefuelingItem.FuelStatus.EstimatedReserve
                                || currentItemFuelStatus == RefuelingItem.FuelStatus.Reserve) {
                            if (!refuel.isPartial()) {
                                refuel.getConsumption().floatValue();
                                consumptionStats.addValue(refuel.getConsumption());
                            }
                        }
                        break;

                    case full:
                        if ((currentItemFuelStatus == RefuelingItem.FuelStatus.EstimatedFull
                                || currentItemFuelStatus == RefuelingItem.FuelStatus.Full)) {

                            if (!refuel.isPartial()) {
                                consumptionStats.addValue(refuel.getConsumption());
                            }
                        }
                        break;
                }
            }
        }
        consumptionStats.recalculate();
    }

    /**
     * Returns the last loaded figure; -1 means the period had one or no units.
     */
    public final float getConsumption() {
        return consumption;
    }

    final void onDataChanged(int carId) {
        // The unit settings are reloaded even when the fragment is not attached; everything after
        // needs its views and activity, so it returns early in that case.
        if (this.calculator != null) {
            this.calculator.reload();
        }
        if (!isAdded()) {
            return;
        }
        loadFuelMode();
        getActivity();
        // For carId -1, endDate is reset to now before reloading; each call ends by re-running the
        // selected period, which also recomputes the bounds of calendar periods.
        if (carId == -1) {
            endDate = new Date();
            selectPeriod(periodIndex);
        }
        selectPeriod(periodIndex);
    }
}
