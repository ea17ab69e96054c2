package com.obdelia.light;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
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

import com.obdelia.light.model.CostItem;
import com.obdelia.light.model.RefuelingItem;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

public class StatisticsFragment extends Fragment implements ActionBar.TabListener{
    /**
     * Log tag
     */
    private static String TAG = "al";

    /**
     * Stores the index into periodLabels of the last selected period.
     */
    private static String KEY_SAVED_TIME_PERIOD = "summary_saved_time_period";
    public static String PREFERENCES_NAME = "main_preferences";
    /**
     * Saved with every period change, along with the period index.
     */
    public static String KEY_FUEL_EFFICIENCY = "summary_fuel_efficiency";

    /**
     * View table with summary values
     */
    private TableLayout summaryTable;

    /**
     * Copy of listed refueling items
     */
    ArrayList<RefuelingItem> refuelingItems;

    /**
     * Copy of listed cost items
     */
    ArrayList<CostItem> costItems;

    /**
     * Display units contains preferences for string formatting
     */
    public UnitPreferences units;

    /**
     * Label for current display period option
     */
    public String currentWeekLabel,
            currentMonthLabel,
            currentTermLabel,
            currentYearLabel,
            fiveRefuelingsLabel,
            tenRefuelingsLabel,
            wholeDataLabel;

    /**
     * Label list
     */
    CharSequence[] periodLabels;

    /**
     * Format date and time
     */
    final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Display data using selcted algorithm depending of the type of the tank
     */
    Refueling.Algorithm refuelMode = Refueling.Algorithm.reserve;

    /**
     * False if the statistics are based on incomplete data
     */
    boolean isComplete = true;

    /**
     * Note about currently selected period
     */
    String periodNote = "";

    /**
     * Fuel efficiency value stored with the preferences
     */
    private float fuelEfficiency = -1;

    /**
     * Contains current index of selected time period
     */
    private int periodIndex = 1;

    /**
     * The range used to filter items and costs. Count-based periods overwrite it with the range
     * reported by the owner.
     */
    Date fromDate = new Date();
    Date toDate = new Date();

    NumberFormat numberFormat = NumberFormat.getInstance();

    /**
     * Applied to every value in createValueRow, whether or not the suffix is marked with "*".
     */
    int textColor = Color.GREEN;

    /**
     * Series are reused across loads. Each load resets them before adding values.
     */
    CostStatistics consumptionSeries = new CostStatistics("Fuel consumption", "Fuel consumption");
    CostStatistics priceSeries = new CostStatistics("Petrol prices", "Petrol prices");
    CostStatistics distanceSeries = new CostStatistics("Distance", "Distance");
    CostStatistics costSeries = new CostStatistics("Costs", "Costs");
    CostStatistics volumeSeries = new CostStatistics("Volume", "Volume");
    CostStatistics unitCostSeries = new CostStatistics("Unist cost stats", "Unit cost stats");

    /**
     * Simple charts
     */
    BarChartView consumptionPlot;
    BarChartView pricePlot;
    BarChartView distancePlot;
    BarChartView extraPlot;
    BarChartView volumePlot;
    BarChartView unitCostPlot;

    /**
     * Indicate if algorithm should be used to interpret dat
     */
    private boolean useRefuelMode = true;
    /**
     * When set, cost rows show their share of all costs and per-category costs are listed.
     */
    private boolean showPercentages = false;

    /**
     * Converts dp to px
     * @param dp is value in dp
     * @return value in px for current screen density
     */
    private int dpToPx(float dp){
        // Uses scaledDensity, so the user's font scale also affects sizes. Adding 0.5 rounds to
        // nearest, e.g. 2 dp at 3.0 gives 6.5 and then 6 px.
        return (int) (dp * getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }

    /**
     * Create a row with statistics plot
     * @param title is a string with plot tile
     * @param stats is a CostStatistics object that contains plot values
     * @param plot is a BarChartView used to draw
     * @return a row with initialized plot to include to the statistics module table
     */
    private TableRow createPlotRow(String title, CostStatistics stats, BarChartView plot){
        plot.setEntries(stats.values);
        plot.useEntryColors = true;
        plot.setShowLegend(false);
        plot.render();

        LayoutInflater li = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view = li.inflate(R.layout.stats_plot, null);

        TextView plotTitle = (TextView) view.findViewById(R.id.simple_plot_title);
        ImageView plotView = (ImageView) view.findViewById(R.id.simple_plot_id);

        plotTitle.setText(title);
        // The title is set but hidden. The module header above the plot already names it.
        plotTitle.setVisibility(View.GONE);
        // The drawable wraps the plot's own bitmap, so that bitmap must stay alive until
        // onDestroyView recycles it.
        plotView.setBackgroundDrawable(new BitmapDrawable(plot.bitmap));

        TableRow row = new TableRow(getActivity());
        TableRow.LayoutParams rowParam = new TableRow.LayoutParams();
        rowParam.width = TableRow.LayoutParams.MATCH_PARENT;
        // Span 2 stretches the plot across both the label and value columns.
        rowParam.span = 2;
        view.setLayoutParams(rowParam);
        row.addView(view);
        return row;
    }

    /**
     * Create a row with label and value
     * @param name is a string with label for the textBox
     * @param sufix is appended to the value, a suffix containing "*" greys the value out
     * @param value is a string with the value
     * @return a row to include to the table
     */
    private TableRow createTextRow(String name, String sufix, String value){
        TextView labelBox;
        TextView valueBox;
        TableRow row;

        labelBox = new TextView (getActivity());
        labelBox.setText(name);
        labelBox.setTypeface(null, Typeface.BOLD);
        int pad_px = dpToPx(2);
        labelBox.setPadding(pad_px, 0, pad_px, 0);

        valueBox = new TextView(getActivity());
        // Any suffix containing "*" greys the value. Callers pass " (*)" to mark figures based on
        // incomplete data.
        if (sufix.contains("*")) valueBox.setTextColor(Color.GRAY);
        valueBox.setText(value+sufix);
        valueBox.setPadding(pad_px, 0, pad_px, 0);

        row = new TableRow(getActivity());
        row.addView(labelBox);
        row.addView(valueBox);
        return row;
    }

    /**
     * Create a row with value, label and unit
     * @param name is a string with label for the textBox
     * @param sufix is appended after the unit
     * @param value is a string with the value
     * @param unit is a string with the unit, "empty" shows a dash instead of the value
     * @return a row to include to the table
     */
    private TableRow createValueRow(String name, String sufix, String value, String unit){
        TextView labelBox;
        TextView valueBox;
        TableRow row;

        labelBox = new TextView (getActivity());
        labelBox.setText(name);
        labelBox.setTypeface(null, Typeface.BOLD);
        int pad_px = dpToPx(2);
        labelBox.setPadding(pad_px, 0, pad_px, 0);

        valueBox = new TextView(getActivity());
        if (sufix.contains("*")) valueBox.setTextColor(textColor);
        else valueBox.setTextColor(textColor);

        // The literal unit "empty" is a marker, not a unit: the value and suffix are dropped and a
        // dash is shown.
        if (unit.compareTo("empty") == 0)
            valueBox.setText("-");
        else valueBox.setText(value + unit+sufix);
        valueBox.setPadding(pad_px, 0, pad_px, 0);

        row = new TableRow(getActivity());

        TableRow.LayoutParams rowParam = new TableRow.LayoutParams();
        rowParam.width = TableRow.LayoutParams.MATCH_PARENT;
        rowParam.span = 1;
        row.setLayoutParams(rowParam);

        row.addView(labelBox);
        row.addView(valueBox);
        return row;
    }

    /**
     * Inflated table rows for initial refueling
     * @param table is a table where to add rows
     * @param refueling is a Refueling object representing averaged values
     * @param otherCost is costs of other refueling items
     * @param period is a preriod for which calculations were done, values less than
     * 1000 means that is some level of completeness and values more than 1000 means all data
     */
    private void addSummaryRows(TableLayout table, Refueling refueling, float otherCost, int period){

        float fullCost = refueling.fuelCost+otherCost;
        // Guards the percentage divisions below against zero. With no costs at all both shares
        // become 0%. Example: fuel 60 and other 40 give 60% and 40%.
        if (fullCost == 0) fullCost = 1;
        float fuelCostShare;
        float otherCostShare;
        double cpd;

        // consumption
        if (refueling.consumption <= 0){
            table.addView(createValueRow(getString(R.string.statistics_summaric_economy), "","-",""));
        } else {
            table.addView(createValueRow(getString(R.string.statistics_summaric_economy), "",
                    numberFormat.format(units.toDisplayConsumption(refueling.consumption)),
                    units.consumptionUnit));
        }

        // volume
        table.addView(createValueRow(getString(R.string.summary_fullVolume_row), "",
                numberFormat.format(units.toVolumeUnit(refueling.fuelAmount)),
                units.volumeUnit));

        // extra volume
        table.addView(createValueRow(getString(R.string.summary_lastRefuelingVolume_row), "",
                numberFormat.format(units.toVolumeUnit(refueling.extraFuel)),
                units.volumeUnit));

        // fuel costs
        fuelCostShare = refueling.fuelCost / fullCost * 100;
        if (showPercentages) {
            table.addView(createValueRow(getString(R.string.summary_fullCosts_row), "",
                    numberFormat.format(refueling.fuelCost) + units.currencySymbol +
                            " [" + numberFormat.format(fuelCostShare) + "%]", ""));
        } else{
            table.addView(createValueRow(getString(R.string.summary_fullCosts_row), "",
                    numberFormat.format(refueling.fuelCost) + units.currencySymbol, ""));
        }

        // distance
        table.addView(createValueRow(getString(R.string.summary_totalDistance_row), "",
                numberFormat.format(units.convertDistance(refueling.distance)) + units.distanceUnit, ""));

        // avarage price
        table.addView(createValueRow(getString(R.string.summary_avaragePrize_row), "",
                numberFormat.format(units.toLitres(refueling.costPerUnit)) + units.currencySymbol + "/",
                units.volumeUnit));

        // other costs
        otherCostShare = otherCost / fullCost * 100;

        if (showPercentages) {
            table.addView(createValueRow(getString(R.string.summary_othercosts_row), "",
                    numberFormat.format(otherCost) + units.currencySymbol +
                            " [" + numberFormat.format(otherCostShare) + "%]", ""));
        } else table.addView(createValueRow(getString(R.string.summary_othercosts_row), "",
                numberFormat.format(otherCost), units.currencySymbol));


        table.addView(createValueRow(getString(R.string.summary_totalcosts_row), "",
                numberFormat.format(refueling.fuelCost + otherCost), units.currencySymbol));

        // cpd
        cpd = units.convertDistance(refueling.distance);
        // The cost-per-distance row is left out entirely when there is no positive distance,
        // instead of dividing by zero.
        if (cpd > 0){
            table.addView(createValueRow(getString(R.string.costs_per_unit), "",
                    numberFormat.format((refueling.fuelCost + otherCost) / cpd),
                            units.pricePerDistance));
        }

        if (showPercentages) {
            Map<String, Float> costs;
            if (period < 1000)
                costs = CostStatistics.sumByCategoryBetween(costItems, getActivity(),
                        fromDate, toDate);
            else costs = CostStatistics.sumByCategory(costItems, getActivity());

            // Print items costs by category
            for (String category : costs.keySet()) {
                // Categories come from a Map, so their display order is whatever its key set
                // yields.
                float cost = costs.get(category);
                // The cast to int truncates rather than rounds, so 33.7% is shown as 33.0%.
                table.addView(createValueRow(category, "",
                        numberFormat.format(cost) + units.currencySymbol +
                                " ["+(float)(int)(cost/fullCost*100)+"%]", ""));
                Log.i(TAG, "<"+ category +","+cost+">");
            }
        }

        // add quantity
        if (isComplete) table.addView(createTextRow(getString(
                R.string.summary_quantity_row), "", numberFormat.format((refueling.unitCount))));
        else table.addView(createTextRow(getString(
                R.string.summary_quantity_row), " (*)", numberFormat.format((refueling.unitCount))));
    }

    /**
     * Converts a module's value for display: prices per volume unit, volumes and distances to
     * their units, consumption by the consumption setting.
     */
    private double toDisplay(CostStatistics series, double value){
        if (series == priceSeries) return units.toLitres(value);
        if (series == volumeSeries) return units.toVolumeUnit(value);
        if (series == distanceSeries) return units.convertDistance(value);
        return units.toDisplayConsumption(value);
    }

    /**
     * Add module to summary table
     * @param series is a CostStatistics object that contains points to calculate statistics
     * @param header is a string with header of the module
     * @param name is a string representing name of the plot showen in the module
     * @param plot is a BarChartView used to plot series
     * @param summary is a string with text summary of the module
     * @param unit is  string that contains unity of the module
     */
    private void addStatisticsModule(CostStatistics series, String header, String name,
                                           BarChartView plot, String summary, String unit){
        LayoutInflater li;
        View view;
        TextView mainHeader;
        TextView moduleSummary;
        TableLayout valueTable;

        // create view
        li = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = li.inflate(R.layout.statistics_module, null);
        mainHeader = (TextView) view.findViewById(R.id.statistics_module_header);
        mainHeader.setTextColor(getResources().getColor(R.color.indicated_text_color_green));
        mainHeader.setText(header);
        LinearLayout layFrStHeader = (LinearLayout) view.findViewById(R.id.statistics_layout_header_id);
        layFrStHeader.setBackgroundColor(Color.argb(10,0,0,0));
        moduleSummary = (TextView) view.findViewById(R.id.statistics_module_summary);
        // When the summary text equals the header, the summary view is removed from the layout
        // instead of repeating the header.
        if (header.compareTo(summary) != 0) moduleSummary.setText(summary);
        else{
            LinearLayout layFrStField = (LinearLayout) view.findViewById(R.id.statistics_layout_field_id);
            layFrStField.removeView(moduleSummary);
        }
        valueTable = (TableLayout) view.findViewById(R.id.statistics_module_table);

        // An empty series switches every value row to "-". Its average, median, min and max are
        // not meaningful when nothing was added.
        if (series.count == 0) unit = "empty";

        // calculate
        valueTable.addView(createValueRow(getString(R.string.statistics_avarage_row),
                "", numberFormat.format(toDisplay(series, series.average)), unit));
        valueTable.addView(createValueRow(getString(R.string.statistics_madiane_row),
                "", numberFormat.format(toDisplay(series, series.median)), unit));
        valueTable.addView(createValueRow(getString(R.string.statistics_best_row),
                "", numberFormat.format(toDisplay(series, series.min)), unit));
        valueTable.addView(createValueRow(getString(R.string.statistics_worst_row),
                "", numberFormat.format(toDisplay(series, series.max)), unit));
        valueTable.addView(createValueRow(getString(R.string.statistics_quantity_row),
                "", numberFormat.format((series.count)),""));

        // plot
        if (series.count != 0) valueTable.addView(createPlotRow(name, series, plot));

        // add module to the table
        summaryTable.addView(view);
    }

    /**
     * Set proper color for main text
     */
    private void updateTextColor(){
        // Besides picking the text color, this refreshes refuelMode from the activity, so it must
        // run before any period is loaded.
        refuelMode = ((ActivityMain)getActivity()).fuelAlgorithm;
        Resources res = getResources();

        if (useRefuelMode){
            switch (refuelMode) {
                case reserve:
                    textColor = res.getColor(
                            R.color.indicated_text_color);
                    break;

                case full:
                    textColor = res.getColor(
                            R.color.indicated_text_color);
                    break;
                default:
                    break;
            }
        } else textColor = res.getColor(
                R.color.indicated_text_color);
    }

    /**
     * Load static values for built in period
     * @param q is number of initial refueling to take to the calculations,
     * 0 means the selected date range, 10000 and more means lack of limitation
     */
    private void loadPeriod(int q){
        ActivityMain owner = (ActivityMain) getActivity(); // owner of the fragmet
        RefuelingItem item;
        Refueling refueling;

        // Date-based options fill fromDate/toDate before calling here. A count-based option
        // replaces them with the range the owner reports.
        if (q == 0) refueling = owner.calculateStatisticsBetween(refuelMode, fromDate, toDate);
        else {
            refueling = owner.calculateStatistics(refuelMode, q);
            // For count-based periods the date range comes from the calculated refueling. It must
            // be set here, before the series filters and the cost sum below, which all read
            // fromDate and toDate.
            fromDate = refueling.fromDate;
            toDate = refueling.toDate;
            // Completeness is only updated for count-based periods. Date ranges (q == 0) keep
            // whatever value the last count-based selection left.
            isComplete = refueling.fullTank;
        }
        fuelEfficiency = refueling.consumption;

        // initialize series and load data
        priceSeries.reset();
        volumeSeries.reset();
        // Price and volume series are rebuilt on every load. With an empty list they stay reset
        // and their modules show "-".
        if (refuelingItems.size() != 0) {
            for (int i=0; i < refuelingItems.size(); i++){
                item = refuelingItems.get(i);
                Date date = new Date(item.getTimeMillis());

                // Both ends of the range are inclusive: an item stamped exactly at fromDate or
                // toDate is counted, as is anything strictly between them.
                if (((date.after(fromDate) && (date.before(toDate))) || date.equals(fromDate))
                        || date.equals(toDate)){
                    priceSeries.addValue(item.getPrice());
                    volumeSeries.addValue(item.getVolume());
                }
            }
            priceSeries.recalculate();
            volumeSeries.recalculate();
        }
        // Must follow the date setup above, since it filters by the same fromDate/toDate.
        accumulateSeries();

        // costs
        float costs;
        // Any q below 1000 sums costs inside the date range, including the 5 and 10 refueling
        // options. Only 10000 ("whole data") sums every cost regardless of dates.
        if (q<1000) costs = owner.sumCostsBetween(fromDate,toDate);
        else costs = owner.sumAllCosts();

        // clear table
        summaryTable.removeAllViews();

        // create main valueTable with summaric datas

        // add selected period names
        LayoutInflater li;
        View view;
        TextView mainHeader;
        TableLayout valueTable;

        // create view
        li = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = li.inflate(R.layout.statistics_period, null);
        mainHeader = (TextView) view.findViewById(R.id.statistics_divider_header);
        mainHeader.setTextColor(getResources().getColor(R.color.indicated_text_color_green));
        mainHeader.setText(getString(R.string.statistics_main_title));

        TextView fromDateText = (TextView) view.findViewById(R.id.summary_date_from);
        TextView toDateText = (TextView) view.findViewById(R.id.summary_date_to);

        fromDateText.setText(dateTimeFormat.format(fromDate));
        toDateText.setText(dateTimeFormat.format(toDate));

        TextView dateNoteBox = (TextView) view.findViewById(R.id.summary_dateInfo);
        // The period note gets the same " (*)" marker as the quantity row when the data is
        // incomplete.
        if(!isComplete) dateNoteBox.setText(periodNote + " (*)");
        else dateNoteBox.setText(periodNote);

        // initialize row with divider
        TableRow row = new TableRow(getActivity());
        TableRow.LayoutParams rowParam = new TableRow.LayoutParams();
        rowParam.width = TableRow.LayoutParams.MATCH_PARENT;
        rowParam.span = 2;
        view.setLayoutParams(rowParam);
        row.addView(view);

        // The main table is filled inside the inflated period view before that view's row is added
        // to summaryTable.
        addSummaryRows((TableLayout) view.findViewById(R.id.statistics_main_table), refueling,
                costs, q);
        summaryTable.addView(row);

        // add consumption module
        addStatisticsModule(consumptionSeries,
                getString(R.string.statistics_function_title),
                getString(R.string.statistics_function_plot_title),
                consumptionPlot,
                getString(R.string.statistics_function_summary),
                units.consumptionUnit);


        // add ride cost module, values are shown with other costs per distance unit
        float rideCost = 0;
        double cpd = units.convertDistance(refueling.distance);
        if (cpd > 0) {
            // Other costs spread over the distance, e.g. costs 50 over 500 distance units gives
            // 0.1. Without positive distance it stays 0.
            rideCost = (float) (costs / cpd);
        }

        String unitCostHeader = getString(R.string.statistics_function_unit_cost);
        String unitCostPlotTitle = getString(R.string.statistics_function_plot_title);
        String unitCostSummary = getString(R.string.statistics_function_summary);
        String unitCostUnit = units.pricePerDistance;

        li = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View unitCostView = li.inflate(R.layout.statistics_module, null);
        TextView unitCostHeaderBox = (TextView) unitCostView.findViewById(R.id.statistics_module_header);
        unitCostHeaderBox.setTextColor(getResources().getColor(R.color.indicated_text_color_green));
        unitCostHeaderBox.setText(unitCostHeader);
        LinearLayout unitCostHeaderLayout = (LinearLayout) unitCostView.findViewById(R.id.statistics_layout_header_id);
        unitCostHeaderLayout.setBackgroundColor(Color.argb(10,0,0,0));
        TextView unitCostSummaryBox = (TextView) unitCostView.findViewById(R.id.statistics_module_summary);
        unitCostSummaryBox.setText(unitCostSummary);
        valueTable = (TableLayout) unitCostView.findViewById(R.id.statistics_module_table);

        // "empty" makes createValueRow print "-" for every value row while the count row still
        // shows 0.
        if (unitCostSeries.count == 0) unitCostUnit = "empty";

        // Each unit cost statistic is shown with the per-distance share of other costs appended as
        // "+(x)", not added into the number.
        valueTable.addView(createValueRow(getString(R.string.statistics_avarage_row), "",
                numberFormat.format(units.toKilometres(unitCostSeries.average))
                        + " +(" + numberFormat.format(rideCost) + ")", unitCostUnit));
        valueTable.addView(createValueRow(getString(R.string.statistics_madiane_row), "",
                numberFormat.format(units.toKilometres(unitCostSeries.median))
                        + " +(" + numberFormat.format(rideCost) + ")", unitCostUnit));
        valueTable.addView(createValueRow(getString(R.string.statistics_best_row), "",
                numberFormat.format(units.toKilometres(unitCostSeries.min))
                        + " +(" + numberFormat.format(rideCost) + ")", unitCostUnit));
        valueTable.addView(createValueRow(getString(R.string.statistics_worst_row), "",
                numberFormat.format(units.toKilometres(unitCostSeries.max))
                        + " +(" + numberFormat.format(rideCost) + ")", unitCostUnit));
        valueTable.addView(createValueRow(getString(R.string.statistics_quantity_row), "",
                numberFormat.format(unitCostSeries.count), ""));

        if (unitCostSeries.count != 0)
            valueTable.addView(createPlotRow(unitCostPlotTitle, unitCostSeries, unitCostPlot));

        summaryTable.addView(unitCostView);

        // add petrol prices module
        addStatisticsModule(priceSeries,
                getString(R.string.statistics_function_price_title),
                getString(R.string.statistics_function_price_plot_title),
                pricePlot,
                getString(R.string.statistics_function_price_summary),
                units.currencySymbol);

        // add volume module
        addStatisticsModule(volumeSeries,
                getString(R.string.statistics_function_volume_title),
                getString(R.string.statistics_function_volume_plot_title),
                volumePlot,
                getString(R.string.statistics_function_volume_summary),
                units.volumeUnit);

        // add distance module
        addStatisticsModule(distanceSeries,
                getString(R.string.statistics_function_distance_title),
                getString(R.string.statistics_function_distance_plot_title),
                distancePlot,
                getString(R.string.statistics_function_distance_summary),
                units.distanceUnit);
    }


    /**
     * Select time period depending on current date
     */
    @SuppressWarnings("deprecation")
    private void selectCurrentWeek(){
        toDate = new Date();
        Calendar cld = Calendar.getInstance();
        cld.setTime(toDate);

        // reset hour, minutes, seconds and millis
        cld.set(Calendar.HOUR_OF_DAY, 0);
        cld.set(Calendar.MINUTE, 0);
        cld.set(Calendar.SECOND, 0);
        cld.set(Calendar.MILLISECOND, 0);

        // get the week number
        int week = cld.get(Calendar.WEEK_OF_YEAR);

        // search for first day of week
        // This steps back one day at a time until the week number changes. fromDate is assigned
        // before each step, so it ends at midnight of the first day of the current week. Where a
        // week starts follows the Calendar's locale.
        while(cld.get(Calendar.WEEK_OF_YEAR) == week){
            fromDate = cld.getTime();
            cld.add(Calendar.DATE,-1);
        }

        periodNote = "("+ currentWeekLabel +")";
    }

    /**
     * Set time period for built in option
     * @param position is a position of option to selcet
     */
    final void selectPeriod(int position){
        // Positions follow the order of periodLabels built in onCreate (0 five refuelings ... 6
        // whole data). Reordering one without the other selects the wrong period.
        periodIndex = position;

        switch (position) {
            case 0:
                periodNote = "(" + fiveRefuelingsLabel + ")";
                // A positive count asks the owner for the last q refuelings. 0, used by the date
                // options, means "use fromDate/toDate as already set".
                loadPeriod(5);
                break;
            case 1:
                periodNote = "("+ tenRefuelingsLabel +")";
                loadPeriod(10);
                break;
            case 2:
                selectCurrentWeek();
                loadPeriod(0);
                break;
            case 3:
                toDate = new Date();
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);
                // First day of the current month at midnight. The time fields were already zeroed
                // above.
                calendar.set(Calendar.DAY_OF_MONTH, 1);
                fromDate = calendar.getTime();
                periodNote = "(" + currentMonthLabel + ")";
                loadPeriod(0);
                break;
            case 4:
                toDate = new Date();
                calendar = Calendar.getInstance();
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);

                int month = toDate.getMonth();

                // Months are zero-based, so each group of three maps to its quarter start. For
                // example May (4) gives April 1 (3, 1). calendar.set(year, month, day) leaves the
                // zeroed time fields untouched.
                if (month == 0 || month == 1 || month == 2) //first term
                    calendar.set(calendar.getTime().getYear() + 1900, 0, 1);
                else if (month == 3 || month == 4 || month == 5) //second term
                    calendar.set(calendar.getTime().getYear() + 1900, 3, 1);
                else if (month == 6 || month == 7 || month == 8) //third term
                    calendar.set(calendar.getTime().getYear() + 1900, 6, 1);
                else //fourth term
                    calendar.set(calendar.getTime().getYear() + 1900, 9, 1);

                fromDate = calendar.getTime();
                periodNote = "("+currentTermLabel+")";
                loadPeriod(0);
                break;

            case 5:
                toDate = new Date();
                calendar = Calendar.getInstance();
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);
                // January 1 at midnight of the current year. getYear() counts from 1900, hence the
                // addition.
                calendar.set(calendar.getTime().getYear() + 1900, 0, 1);
                fromDate = calendar.getTime();
                periodNote = "("+currentYearLabel+")";
                loadPeriod(0);
                break;

            case 6:
                periodNote = "("+wholeDataLabel+")";
                loadPeriod(10000);
                break;
        }

        // Every selection is persisted immediately, so the next restorePreferences reopens the
        // same period.
        savePreferences();
    }

    
    /**
     * Save period value to the main shared preferences
     */
    private void savePreferences(){
        SharedPreferences prefs = getActivity().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putInt(KEY_SAVED_TIME_PERIOD, periodIndex);
        editor.putFloat(KEY_FUEL_EFFICIENCY, fuelEfficiency);
        // commit() writes synchronously, so the saved index is on disk before the fragment is
        // detached or the tab changes.
        editor.commit();
    }

    /**
     * Get saved period value from the main shared preferences and select it
     */
    private void restorePreferences(){
        SharedPreferences prefs = getActivity().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        // Defaults to five refuelings when nothing is stored, replacing the field's initial value.
        // This call also reloads the whole summary.
        periodIndex = prefs.getInt(KEY_SAVED_TIME_PERIOD, 0);
        selectPeriod(periodIndex);
    }

    /**
     * Accumulate series of consumption, unit cost and distance values
     * that should be display on brief statistics
     */
    private void accumulateSeries(){
        consumptionSeries.reset();
        unitCostSeries.reset();
        distanceSeries.reset();

        RefuelingItem item;
        int size = refuelingItems.size();
        // With zero or one refueling the three series stay empty after the reset above. Their
        // modules then show "-" instead of values and no plot.
        if (size <= 1) return;

        // The last item in the list is never visited, so it contributes no distance, consumption
        // or unit cost.
        for (int i = 0; i < size-1; i++){
            item = refuelingItems.get(i);
            RefuelingItem.FuelStatus st = item.getStatusFor(refuelMode);
            Date date = new Date(item.getTimeMillis());

            if (((date.after(fromDate) && (date.before(toDate))) || date.equals(fromDate))
                    || date.equals(toDate)){
                distanceSeries.addValue(item.getTripDistance());

                // Consumption and unit cost are only taken from items whose state matches the
                // current algorithm and that are not excluded. Distance is taken from every item
                // in range. Any algorithm other than full or reserve adds distance only.
                switch (refuelMode) {

                    case full:
                        if (st == RefuelingItem.FuelStatus.EstimatedFull
                                || st == RefuelingItem.FuelStatus.Full) {
                            if (!item.isPartial()) {
                                consumptionSeries.addValue(item.getConsumption());
                                unitCostSeries.addValue(item.getUnitCost());
                            }
                        }
                        break;

                    case reserve:
                        if (st == RefuelingItem.FuelStatus.EstimatedReserve
                                || st == RefuelingItem.FuelStatus.Reserve) {
                            if (!item.isPartial()) {
                                consumptionSeries.addValue(item.getConsumption());
                                unitCostSeries.addValue(item.getUnitCost());
                            }
                        }
                        break;
                }
            }
        }
        consumptionSeries.recalculate();
        unitCostSeries.recalculate();
        distanceSeries.recalculate();
    }

    public final void enablePercentages(){
        // A second call does nothing. Otherwise the whole summary is rebuilt with the percentage
        // rows.
        if (showPercentages) return;

        showPercentages = true;
        refreshData(0);
    }

    final void refreshData(int idx){

        // update units
        getActivity();
        if (units != null) units.reload();

        // Units are reloaded even when detached. The rest needs an attached activity for resources
        // and for the cast in updateTextColor.
        if (!isAdded()) return;

        updateTextColor();

        getActivity();

        // update summary
        if (idx == -1) toDate = new Date();
        // Rebuilds the summary for the stored period, which resets fromDate/toDate for that
        // option.
        restorePreferences();
    }

    @Override
    public void onCreate (Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        PreferenceInitializer pi = new PreferenceInitializer(getActivity());
        pi.initPreferences();

        // initialize labels
        currentWeekLabel = getString(R.string.summary_currentWeek);
        currentMonthLabel = getString(R.string.summary_currentMonth);
        currentTermLabel = getString(R.string.summary_currentTerm);
        currentYearLabel = getString(R.string.summary_curretnYear);
        fiveRefuelingsLabel = getString(R.string.summary_5refueling);
        tenRefuelingsLabel = getString(R.string.summary_10refueling);
        wholeDataLabel = getString(R.string.summary_wholeData);

        // Order here defines the positions handled by selectPeriod and the checked item in the
        // period dialog.
        periodLabels =  new CharSequence[]{fiveRefuelingsLabel,
                tenRefuelingsLabel,
                currentWeekLabel,
                currentMonthLabel,
                currentTermLabel,
                currentYearLabel,
                wholeDataLabel};

        ActivityMain owner = (ActivityMain) getActivity();

        // These are the owner's list objects, not new lists. Changes made by the activity show on
        // the next period load.
        refuelingItems = owner.refuelingItems;
        costItems = owner.costItems;
        // Read once at creation. enablePercentages turns it on later and rebuilds.
        showPercentages = ((ActivityMain)getActivity()).isPercentageEnabled();
        units = new UnitPreferences(getActivity());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){
        int first = menu.size();
        inflater.inflate(R.menu.statistics_fragment, menu);
        for (int i = first; i < menu.size(); i++)
        {
            MenuItem item = menu.getItem(i);
            // Every item of the statistics menu (not the activity's) is always shown in the action bar.
            MenuItemCompat.setShowAsAction(item,
                    MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        }

        super.onCreateOptionsMenu(menu,inflater);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater,
                             ViewGroup container, Bundle savedInstatnceState){

        // create view
        View view = layoutInflater.inflate(R.layout.statistics, container, false);
        // The plots must exist before restorePreferences below, because loading a period renders
        // into them. Each is display-wide and 120 dp high.
        Display display = getActivity().getWindowManager().getDefaultDisplay();

        // initialize plots
        consumptionPlot = new BarChartView(getActivity(), display.getWidth(), dpToPx(120));
        pricePlot = new BarChartView(getActivity(), display.getWidth(), dpToPx(120));
        distancePlot = new BarChartView(getActivity(), display.getWidth(), dpToPx(120));
        extraPlot = new BarChartView(getActivity(), display.getWidth(), dpToPx(120));
        volumePlot = new BarChartView(getActivity(), display.getWidth(), dpToPx(120));
        unitCostPlot = new BarChartView(getActivity(), display.getWidth(), dpToPx(120));

        // initialize table view
        summaryTable = (TableLayout) view.findViewById(R.id.summary_list);

        // initialize number fromat
        numberFormat.setMaximumFractionDigits(2);
        // This has to run before restorePreferences. It is what copies the activity's fuel
        // algorithm into refuelMode, which loadPeriod and accumulateSeries read.
        updateTextColor();

        // initialize data
        restorePreferences();
        return view;
    }

    /**
     * The plot bitmaps are shared with the views made in createPlotRow. They are recycled here,
     * when those views are gone, and are created again in onCreateView.
     */
    @Override
    public void onDestroyView(){
        // safe release bitmap resources
        consumptionPlot.recycle();
        pricePlot.recycle();
        distancePlot.recycle();
        extraPlot.recycle();
        volumePlot.recycle();
        unitCostPlot.recycle();

        super.onDestroyView();
    }

    /**
     * Stores the period and fuel efficiency one last time while the activity is still reachable.
     */
    @Override
    public void onDetach(){
        savePreferences();
        super.onDetach();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        switch (item.getItemId()){
            case R.id.summary_time_period:
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(getString(R.string.summary_period_selcetor_title));
                // The dialog opens with the current period checked. Choosing an entry loads and
                // saves it before the dialog closes.
                builder.setSingleChoiceItems(periodLabels, periodIndex,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int item) {
                                selectPeriod(item);
                                dialog.cancel();
                            }
                        });

                builder.create();
                builder.show();
                return true;

            default: return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {}

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
        // The fragment is added with the "statistics" tag and attached each time its tab is
        // selected.
        ft.add(android.R.id.content, this, "statistics");
        ft.attach(this);
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
        // Saved before detaching, while getActivity() is still available for the preferences.
        savePreferences();
        ft.detach(this);
    }
}
