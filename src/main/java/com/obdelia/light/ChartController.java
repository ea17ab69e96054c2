/*
 * Builds statistics charts from refuelings and costs and shows one at a time inside a
 * LinearLayout, using AChartEngine. refreshData fills two lists: series with five time-series line
 * charts and views with three pie-chart configs. selectedIndex addresses both lists as one range,
 * series first. drawChart clears the container and draws the selected entry as a combined XY chart
 * (axis ranges, average/median and custom labels) or as a pie chart. The chart-type dialog, the
 * chart selector and RangeListener change chartType, selectedIndex and minX/maxX and then redraw,
 * so refreshData must run before any of them can show a chart.
 */
package com.obdelia.light;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.app.AlertDialog;
import android.widget.LinearLayout;

import com.obdelia.light.model.CostItem;
import com.obdelia.light.model.RefuelingItem;

import org.achartengine.GraphicalView;
import org.achartengine.chart.CombinedXYChart;
import org.achartengine.chart.PieChart;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.CategorySeries;
import org.achartengine.model.TimeSeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;
import org.achartengine.tools.PanListener;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

/**
 * Contains charts definitions for statistics and methods to show them.
 */

public class ChartController {

    private static final String TAG = "f";

    /**
     * Static palette shared by every instance; the constructor overwrites all nine entries with
     * resource colors, so these argb values only apply until the first controller is built.
     */
    static private int[] colors = {Color.argb(200, 255, 0, 0), Color.argb(100, 100, 0, 255), Color.argb(200, 200, 200, 200),
            Color.argb(200, 255, 255, 0), Color.argb(200, 255, 0, 255), Color.argb(200, 0, 255, 255),
            Color.argb(200, 0, 255, 255), Color.DKGRAY, Color.RED};

    //drawing
    XYMultipleSeriesRenderer renderer;
    DefaultRenderer categoryRenderer;
    final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd hh:mm:ss");
    /**
     * Set in the constructor to one to two fraction digits and used for every axis and slice
     * label, e.g. 3.14159 becomes "3.14" and 5 becomes "5.0".
     */
    NumberFormat format = NumberFormat.getInstance();
    /**
     * When true, series x values are refueling dates; when false, refuelings are placed at integer
     * positions, and RangeListener maps chosen dates to those positions.
     */
    boolean useDateAxis = true;
    /**
     * One-shot flag: the next drawChart clears it and behaves as if autoFitRanges were true.
     */
    boolean forceAutoRange = false;

    /**
     * Current visible axis window kept between drawChart calls; RangeListener writes minX/maxX,
     * and drawChart refits or widens them.
     */
    Double minX = 0.0;
    Double minY = 0.0;
    Double maxX = 0.0;
    Double maxY = 0.0;
    /**
     * Bounds of the last range received by RangeListener, in epoch milliseconds.
     */
    long lastStartMillis = 0;
    long lastEndMillis = 0;

    //Data
    ArrayList<RefuelingItem> refuelings;
    ArrayList<CostItem> costs;

    //categories
    String chartPrice;
    String chartVolume;
    String chartOpinion;
    String chartDistance;
    String chartConsumption;
    String chartUnitCost;

    //chart types
    String linesAndPointsLabel;
    String pointsLabel;
    String barsLabel;
    String areaLabel;
    String linesLabel;
    String chartTypeDialogTitle;

    /**
     * Supplies the unit conversions, unit names and currency symbol used for series values and
     * labels.
     */
    public UnitPreferences formatter;

    Context context;
    LinearLayout container;

    /**
     * selectedIndex covers series first and then views: with five series, index 6 selects
     * views.get(1).
     */
    ArrayList<StatisticsChart> series;
    ArrayList<ChartSeriesConfig> views;

    /**
     * The index of each constant matches its position in the showChartTypeDialog item list, so a
     * dialog position maps straight through fromIndex.
     */
    enum ChartType{
        linesAndPoints(0),
        /**
         * ScatterPlot
         */
        points(1),
        lines(2),
        area(3);

        int index;

        /**
         * Unknown indices fall back to linesAndPoints, e.g. 7 gives linesAndPoints.
         */
        static public ChartType fromIndex(int index) {
            switch (index){
                case 0: return linesAndPoints;
                case 1: return points;
                case 2: return lines;
                case 3: return area;
                default: return linesAndPoints;
            }
        }

        ChartType(int index) {
            this.index = index;
        }
    }

    private ChartType chartType = ChartType.linesAndPoints;

    private int selectedIndex = 0;

    /**
     * Keeps the given lists themselves rather than copies, so refreshData picks up later changes
     * to them. Colors and localized labels are read once here.
     */
    ChartController(Context context, LinearLayout container, ArrayList<RefuelingItem> refuelings, ArrayList<CostItem> costs) {
        this.context = context;
        this.refuelings = refuelings;
        this.costs = costs;

        this.container = container;

        this.formatter = new UnitPreferences(this.context);

        this.series = new ArrayList<StatisticsChart>();
        this.views = new ArrayList<ChartSeriesConfig>();

        this.format.setMaximumFractionDigits(2);
        this.format.setMinimumFractionDigits(1);

        Resources resources = this.context.getResources();

        //color initialization
        colors[0] = resources.getColor(R.color.indicated_text_color_green);
        colors[1] = resources.getColor(R.color.material_green_700);
        colors[2] = resources.getColor(R.color.material_orange_700);
        colors[3] = resources.getColor(R.color.material_blue_700);
        colors[4] = resources.getColor(R.color.material_yellow_700);
        colors[5] = resources.getColor(R.color.material_red_700);
        colors[6] = resources.getColor(R.color.material_blue_grey_700);
        colors[7] = resources.getColor(R.color.material_brown_700);
        colors[8] = resources.getColor(R.color.material_deep_orange_700);

        //categories for descriptions
        chartPrice = this.context.getString(R.string.chart_petrol_prize);
        chartVolume = this.context.getString(R.string.chart_petrol_volume);
        chartOpinion = this.context.getString(R.string.chart_opinion);
        chartDistance = this.context.getString(R.string.chart_distance);
        chartConsumption = this.context.getString(R.string.chart_petrol_consumption);
        chartUnitCost = this.context.getString(R.string.statistics_function_unit_cost);

        linesAndPointsLabel = this.context.getString(R.string.chart_type_lines_and_points);
        pointsLabel = this.context.getString(R.string.chart_type_points);
        barsLabel = this.context.getString(R.string.chart_type_bars);
        areaLabel = this.context.getString(R.string.chart_type_area);
        linesLabel = this.context.getString(R.string.chart_type_lines);

        chartTypeDialogTitle = this.context.getString(R.string.chart_type_dialog_header);
    }

    /**
     * Adds 0.5 before truncating to round to the nearest pixel, e.g. 2.5 dp at density 2.75 gives
     * 6.875 + 0.5 = 7.375, so 7 px.
     */
    private int dpToPx(float dp){
        return (int) (dp * this.context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Pie chart with one slice for total refueling cost plus one per cost category; each label
     * carries the amount and its share of refueling plus other costs.
     */
    private void buildCostsComparisonChart() {
        Resources resources = this.context.getResources();
        String seriesTitle = this.context.getResources().getString(R.string.chart_costs_comparison_title);

        CategorySeries series = new CategorySeries(seriesTitle);

        Map<String, Float> costSums = CostStatistics.sumByCategory(costs, context);
        float refuelingsCost = totalRefuelingCost();
        float otherCosts = totalOtherCosts();

        float total = otherCosts+refuelingsCost;
        // A zero total is replaced by 1 to avoid dividing by zero; every share then reads 0%.
        if(total==0)total = 1;

        // Share is truncated, not rounded: refuelings 200 of total 300 give 66%, and refuelings
        // 300 of 400 give 75%.
        int percent = (int)(refuelingsCost/total*100.0f);
        series.add(resources.getString(R.string.refueling)+":" + format.format(refuelingsCost)+ formatter.currencySymbol+" ["+percent+"%]", refuelingsCost);
        for (String cName : costSums.keySet()) {
            float cValue = costSums.get(cName);
            percent = (int)(cValue/total*100f);

            series.add(cName+":" +format.format(cValue)+formatter.currencySymbol+" ["+percent+"%]", cValue);
        }

        ChartSeriesConfig cfg = new ChartSeriesConfig(this.context,series,resources.getString(R.string.chart_costs_distribution_title),formatter.currencySymbol,true);

        this.views.add(cfg);
    }

    /**
     * Pie chart of other costs only, one slice per category; shares are taken against the sum of
     * all cost amounts, with a zero sum replaced by 1.
     */
    private void buildExpensesStructureChart() {
        Resources resources = this.context.getResources();
        String seriesTitle = this.context.getResources().getString(R.string.chart_expenses_structure_title);

        CategorySeries series = new CategorySeries(seriesTitle);

        Map<String, Float> costSums = CostStatistics.sumByCategory(costs, context);
        float otherCosts = totalOtherCosts();
        if(otherCosts==0)otherCosts=1;
        for (String cName : costSums.keySet()) {
            float cValue = costSums.get(cName);
            int percent = (int)(cValue/otherCosts*100f);
            series.add(cName+":" +format.format(cValue)+ formatter.currencySymbol+" ["+percent+"%]", cValue);
        }

        ChartSeriesConfig cfg = new ChartSeriesConfig(this.context,series,resources.getString(R.string.chart_expenses_structure_title),formatter.currencySymbol,true);

        this.views.add(cfg);
    }

    /**
     * Sum of getAmount over all cost items; an empty list gives 0.
     */
    private  float totalOtherCosts() {
        float otherCosts = 0;
        for (CostItem costItem : this.costs) {
            otherCosts += costItem.getAmount();
        }
        return otherCosts;
    }

    /**
     * Each refueling costs price times volume, e.g. 1.5 × 40 = 60; an empty list gives 0.
     */
    private float totalRefuelingCost() {
        float rCost = 0;
        for (RefuelingItem refuelingItem : this.refuelings) {
            rCost += refuelingItem.getPrice() * refuelingItem.getVolume();
        }
        return rCost;
    }

    boolean showExtras = false;

    /**
     * Only sets the flag that showChartSelector passes to ChoiceDialogBuilder; nothing is redrawn
     * here.
     */
    public final void enableExtras(){
        if(showExtras) return;
        showExtras = true;
    }

    public final void setChartType(int index) {
        this.chartType = ChartType.fromIndex(index);
    }



    /**
     * autoFitRanges resets the X range to the chart's axis bounds; autoFitNoRanges keeps an X
     * range that misses the data instead of widening it. Index values outside both lists reset
     * selectedIndex to 0 and leave the container empty until the next call.
     */
    final public void drawChart(boolean autoFitRanges,boolean autoFitNoRanges)
    {
        container.removeAllViews();

        if(selectedIndex < series.size() && selectedIndex >=0) {

            // currentSeries must be assigned before regenerateRenderer, which reads it.
            StatisticsChart chart = currentSeries = series.get(selectedIndex);

            if(forceAutoRange) {
                forceAutoRange = false;
                autoFitRanges = true;
            }

            // A fresh renderer each draw keeps text labels added below from piling up across
            // redraws.
            regenerateRenderer();

            if(autoFitRanges) {

                minX = chart.axisMinX;
                maxX = chart.axisMaxX;
                minY = chart.axisMinY;
                maxY = chart.axisMaxY;
            }

            // The Y bounds always come from the chart's own axis limits, so only the X window
            // carries over between redraws.
            minY = chart.axisMinY;
            maxY = chart.axisMaxY;

            // Valid means all four bounds are finite and the chart's data range overlaps the
            // window on both axes; data on x 100..200 with a window of 250..300 is invalid because
            // 200 < 250.
            boolean rangeIsValid = !minX.isNaN() && !maxX.isNaN() && !minY.isNaN() && !maxY.isNaN()
                    && !minX.isInfinite() && !maxX.isInfinite() && !minY.isInfinite() && !maxY.isInfinite()
                    && !(chart.maxX < minX) && !(chart.minX > maxX)
                    && !(chart.maxY < minY) && !(chart.minY > maxY);

            // fall back to the chart's own x range when the current one does not fit the data
            if(!rangeIsValid && !autoFitNoRanges){

                // The window only grows to include the chart's axis range: minX 250 with axisMinX
                // 90 becomes 90, while maxX 300 with axisMaxX 210 stays 300.
                if(minX > chart.axisMinX || minX.isNaN() || minX.isInfinite() )
                minX = chart.axisMinX;

                if(maxX< chart.axisMaxX || maxX.isNaN() ||  maxX.isInfinite())
                maxX = chart.axisMaxX;
            }

            renderer.setXAxisMin(minX.doubleValue());
            renderer.setXAxisMax(maxX.doubleValue());
            renderer.setYAxisMin(minY.doubleValue());
            renderer.setYAxisMax(maxY.doubleValue());

            renderer.c(true);
            renderer.a(new double[]{chart.axisMinX, chart.axisMaxX, chart.axisMinY, chart.axisMaxY});

            renderer.ag();

            renderer.b(new double[]{chart.axisMinX, chart.axisMaxX, chart.axisMinY, chart.axisMaxY});

            renderer.a(Paint.Align.LEFT);

            renderer.ay();
            renderer.aa();

            // Average and median are shifted by getOffset to place their labels, while the label
            // text shows the unshifted values, e.g. average 6.2 with offset 10 is labelled "6.2"
            // at y 16.2.
            double avr = chart.stats.average +chart.getOffset();
            double med = chart.stats.median +chart.getOffset();
            double yMin = renderer.getYAxisMin();
            double yMax = renderer.getYAxisMax();

            renderer.addYTextLabel(avr, format.format(chart.stats.average));

            // the median label is only shown when it is not too close to the average one
            if(Math.abs(med-avr)>Math.abs(yMax-yMin)*0.10) {
                renderer.addYTextLabel(med, format.format(chart.stats.median));
            }

            //custom labels
            double start = chart.axisMinY;
            double stop = chart.axisMaxY;
            // Since minY/maxY equal the chart's axis limits here, the step is the whole height and
            // the loop labels the bottom and top, e.g. 0 and 20; the text subtracts the offset
            // again. A zero or negative height skips the loop.
            double step = (maxY-minY)/1.0;
            if(!(step<=0)) {
                for(double j=start;j<=stop;j+=step) {
                    renderer.addYTextLabel(j,format.format(j-chart.getOffset()));
                }
            }

            SimpleDateFormat rangeFormat = new SimpleDateFormat("MM/dd");
            SimpleDateFormat rangeFormatHours = new SimpleDateFormat("MM/dd HH:mm");
            SimpleDateFormat rangeFormatSeconds = new SimpleDateFormat("MM/dd HH:mm:ss");

            renderer.Y();
            renderer.V();

            double xMin = renderer.getXAxisMin();
            double xMax = renderer.getXAxisMax();
            double xMin0 = chart.minX;
            double xMax0 = chart.maxX;
            // Three steps across the data's x span give labels at its start, one third, two thirds
            // and end, e.g. data over nine days gets a label every three days.
            double xStep = (xMax0-xMin0)/3.0;
            if(!(xStep<=0)) {
                for(double j=xMin0;j<=xMax0;j+=xStep) {
                    // more than two days (in milliseconds) visible: show dates only
                    if(xMax - xMin > 1.728E08) {

                        // The label positions follow the data, but the format depends on the
                        // visible window width: 172,800,000 ms or less shows hours and minutes.
                        renderer.addXTextLabel(j, rangeFormat.format(new Date((long)j)));
                    } else {

                        renderer.addXTextLabel(j, rangeFormatHours.format(new Date((long) j)));
                    }
                }
            }
            renderer.B();

            renderer.c(dpToPx(40)) ;
            renderer.c((float)dpToPx(12)) ;
            renderer.b((float)dpToPx(8)) ;
            renderer.a(new int[]{dpToPx(20), Color.WHITE, dpToPx(20), Color.WHITE});
            renderer.e(0.5);
            renderer.e((float)dpToPx(2.5f));

            renderer.ak();
            renderer.h();
            renderer.as();
            renderer.at();
            renderer.a(false);

            renderer.b(Color.argb(255, 255, 255, 255));
            renderer.n(Color.argb(255, 255, 255, 255));

            XYSeriesRenderer.FillOutsideLine area = new XYSeriesRenderer.FillOutsideLine(XYSeriesRenderer.FillOutsideLine.Type.a);
            area.setColor(Color.argb(100, 0, 255, 255));


            // Names the chart type for series 0; only the points type draws it as a scatter, the
            // other three series always draw as lines.
            String lineDescriptor="Line";
            switch (chartType) {
                case lines:
                    lineDescriptor = "Line";
                    chart.pointRenderer.a(false);
                    break;
                case linesAndPoints:
                    lineDescriptor = "Line";
                    chart.pointRenderer.a(true);
                    chart.pointRenderer.setPointStyle(PointStyle.CIRCLE);
                    chart.pointRenderer.a((float) dpToPx(4.0f));
                    break;
                case points:
                    lineDescriptor = "Scatter";
                    chart.pointRenderer.setPointStyle(PointStyle.CIRCLE);
                    chart.pointRenderer.a((float)(dpToPx(2.f)));
                    break;
                case area:
                    lineDescriptor = "Line";
                    // Only the area type attaches a fill to the series renderer; the other types
                    // attach none.
                    area = new XYSeriesRenderer.FillOutsideLine(XYSeriesRenderer.FillOutsideLine.Type.b);
                    area.setColor(Color.argb(100, 0, 200, 200));

                    chart.pointRenderer.addFillOutsideLine(area);
                    chart.pointRenderer.setPointStyle(PointStyle.CIRCLE);
                    chart.pointRenderer.a(true);
                    break;
                }

                // One type per series; chartView demands that the dataset has exactly as many
                // series as this array, here four.
                String[] types = new String[] {lineDescriptor, "Line", "Line", "Line" };
                GraphicalView view = this.chartView(context, chart.dataset, renderer, types);
                // listener without callbacks of its own
                view.addPanListener(new PanListener() {
                });

            container.addView(view);
        } else {
            // Entries past the line charts come from views, e.g. with five series index 7 selects
            // views.get(2), the expenses structure chart.
            if(selectedIndex < series.size()+views.size()) {

                ChartSeriesConfig csv = currentView =  views.get(selectedIndex-series.size());

                // The pie renderer is rebuilt from its config on every draw and kept in
                // categoryRenderer.
                categoryRenderer = csv.buildRenderer();
                DefaultRenderer renderer = categoryRenderer;

                renderer.b(true);
                renderer.setChartTitle(csv.getLabel());

                int textSize = 12;
                renderer.a((float)dpToPx(textSize));

                renderer.o();
                renderer.B();

                renderer.c(dpToPx(40));
                renderer.c((float)dpToPx(10));
                renderer.b((float)dpToPx(10));
                renderer.a(new int[]{dpToPx(20), Color.WHITE, dpToPx(20), Color.WHITE});

                renderer.h();
                renderer.b((float)(dpToPx(10)));
                renderer.a(true);
                renderer.b(Color.argb(255, 255, 255, 255));

                renderer.F();
                renderer.z();

                GraphicalView view = this.chartView(context, csv.dataSource, renderer);

                container.addView(view);

            } else {
                // Out-of-range selection falls back to the first chart, but nothing is drawn in
                // this call.
                selectedIndex = 0;
             }
        }
    }

    /**
     * Shows the four chart types with the current one preselected; picking one stores it, redraws
     * keeping the current X window (widened if it misses the data) and closes the dialog.
     */
    public final void showChartTypeDialog() {

        final CharSequence[] items =
                { linesAndPointsLabel, pointsLabel, linesLabel, areaLabel };

        AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
        builder.setTitle(chartTypeDialogTitle);

        builder.setSingleChoiceItems(items, this.chartType.index,new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int item) {
                chartType = ChartType.fromIndex(item);
                drawChart(false, false);
                dialog.cancel();

            }
        });
        builder.create();
        builder.show();
    }

    /**
     * Takes effect only on the next drawChart.
     */
    public final void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public final int getChartTypeIndex() {
        return this.chartType.index;
    }

    /**
     * Rebuilds every chart from the current refuelings and costs, clearing both lists first. Each
     * loop walks refuelings from last to first, so with the index axis the last element gets x 0,
     * e.g. with four items i 3 maps to 0 and i 0 to 3.
     */
    public final void refreshData() {

        series.clear();
        views.clear();

        String title;
        TimeSeries ts;

        title = chartConsumption;
        ts = new TimeSeries(title);
        for (int i = refuelings.size() - 1; i >= 0; i--) {
            RefuelingItem refueling = refuelings.get(i);
            float consumption = refueling.getConsumption();
            // Refuelings with zero consumption are left out of the series instead of plotting as
            // 0.
            if(consumption==0)continue;
            if (useDateAxis) {
                ts.add(refueling.getDate(), this.formatter.toDisplayConsumption(refueling.getConsumption()));
            } else {
                int index = refuelings.size() - 1 - i;
                ts.add(index, this.formatter.toDisplayConsumption(refueling.getConsumption()));
            }
        }
        series.add(new StatisticsChart(this.context, ts, title,colors[0],formatter.consumptionUnit));

        title = chartUnitCost;
        ts = new TimeSeries(title);
        for (int i = refuelings.size() - 1; i >= 0; i--) {

            RefuelingItem refueling = refuelings.get(i);
            float unitCost = refueling.getUnitCost();
            // Zero filters like this one test the converted value; the distance series below has
            // no such filter.
            if(formatter.toKilometres(unitCost)==0)continue;

            if (useDateAxis) {
                ts.add(refueling.getDate(), formatter.toKilometres(refueling.getUnitCost()));
            } else {
                int index = refuelings.size() - 1 - i;
                ts.add(index, formatter.toKilometres(refueling.getUnitCost()));

            }
        }
        series.add(new StatisticsChart(this.context, ts, title,colors[4],formatter.pricePerDistance));

        //Next
        title = chartDistance;
        ts = new TimeSeries(title);
        TimeSeries ts2 = new TimeSeries("Time");
        for (int i = refuelings.size() - 1; i >= 0; i--) {

            RefuelingItem refueling = refuelings.get(i);

            if (useDateAxis) {
                ts.add(refueling.getDate(), formatter.convertDistance(refueling.getTripDistance()));
            } else {
                int index = refuelings.size() - 1 - i;
                ts.add(index, formatter.convertDistance(refueling.getTripDistance()));
                ts2.add(index, refueling.getTimeMillis());
            }
        }
        series.add(new StatisticsChart(this.context, ts, title,colors[0],formatter.distanceUnit));

        title = chartPrice;
        ts = new TimeSeries(title);
        for (int i = refuelings.size() - 1; i >= 0; i--) {

            RefuelingItem refueling = refuelings.get(i);
            float price = refueling.getPrice();
            if(formatter.toLitres(price )==0)continue;

            if (useDateAxis) {
                ts.add(refueling.getDate(), formatter.toLitres(refueling.getPrice()));
            } else {
                int index = refuelings.size() - 1 - i;
                ts.add(index, formatter.toLitres(refueling.getPrice()));
            }
        }
        series.add(new StatisticsChart(this.context, ts, title,colors[5],formatter.currencySymbol));


        title = chartVolume;
        ts = new TimeSeries(title);
        for (int i = refuelings.size() - 1; i >= 0; i--) {

            RefuelingItem refueling = refuelings.get(i);
            float volume = refueling.getVolume();
            if(formatter.toVolumeUnit(volume)==0)continue;

            if (useDateAxis) {
                ts.add(refueling.getDate(), formatter.toVolumeUnit(refueling.getVolume()));
            } else {
                int index = refuelings.size() - 1 - i;
                ts.add(index, formatter.toVolumeUnit(refueling.getVolume()));
            }
        }
        series.add(new StatisticsChart(this.context, ts, title,colors[1],formatter.volumeUnit));

        Resources resources = this.context.getResources();
        // This local CategorySeries shadows the series field for the rest of the method.
        CategorySeries series = new CategorySeries(resources.getString(R.string.chart_costs_comparison_title));

        float rC = totalRefuelingCost();
        float oC = totalOtherCosts();

        series.add(resources.getString(R.string.refueling_costs)+"("+ format.format(rC)+ formatter.currencySymbol+")" , rC);
        series.add(resources.getString(R.string.other_costs)+"("+ format.format(oC)+ formatter.currencySymbol+")", oC);

        // The views are added in a fixed order (totals comparison, comparison by category,
        // expenses structure) that fixes their selector positions and selectedIndex values.
        ChartSeriesConfig cfg = new ChartSeriesConfig(this.context,series,resources.getString(R.string.chart_costs_comparison_title),formatter.currencySymbol,false);

        this.views.add(cfg);

        this.buildCostsComparisonChart();

        this.buildExpensesStructureChart();
    }

    /**
     * Selecting an entry other than the current one stores it and redraws with the X range
     * refitted to that chart; selecting the current entry does nothing.
     */
    public final void showChartSelector() {

        ChoiceDialogBuilder choiceBuilder = new ChoiceDialogBuilder(context, series, views, showExtras, new ChoiceDialogBuilder.SelectionListener() {

            @Override
            public void onSelected(int position)
            {
                if(selectedIndex != position){

                    selectedIndex = position;
                    drawChart(true, false);
                }
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(choiceBuilder.context);
        builder.setTitle(choiceBuilder.context.getString(R.string.chart_plot_selector_title));
        builder.setItems(choiceBuilder.labels, new ChoiceClickListener(choiceBuilder));
        builder.create();
        builder.show();
    }

    public final int getSelectedIndex()
    {
        return selectedIndex;
    }

    /**
     * Requires currentSeries to be set. Replacing its pointRenderer each time discards settings
     * from an earlier chart type, such as the area fill, before drawChart applies the current
     * type.
     */
    void regenerateRenderer()
    {
        renderer = new XYMultipleSeriesRenderer();
        currentSeries.pointRenderer = new XYSeriesRenderer();
        currentSeries.pointRenderer.setColor(currentSeries.seriesColor);
        currentSeries.pointRenderer.b(currentSeries.dpToPx(2.5f));

        renderer.addSeriesRenderer(0, currentSeries.pointRenderer);
        renderer.addSeriesRenderer(1, currentSeries.greenRenderer);
        renderer.addSeriesRenderer(2, currentSeries.blueRenderer);
        renderer.addSeriesRenderer(3, currentSeries.orangeRenderer);
        if(currentSeries.showTrend) {
            renderer.addSeriesRenderer(3, currentSeries.trendRenderer);
        }
        renderer.b(false);
        renderer.setChartTitle(currentSeries.getTitle());

        renderer.a((float)dpToPx(10));
        renderer.a(format);
        renderer.o();
    }

    /**
     * Entries picked by the last drawChart; currentSeries is what regenerateRenderer configures.
     */
    StatisticsChart currentSeries;
    ChartSeriesConfig currentView;

    /**
     * Refits the X range to the chart's full axis range.
     */
    public final void redraw() {
        drawChart(true,false);
    }

    /**
     * Checks that the dataset series count equals both the number of chart types and the
     * renderer's series renderer count before building the CombinedXYChart; a mismatch throws
     * IllegalArgumentException.
     */
    GraphicalView chartView(Context context, XYMultipleSeriesDataset aSeries, XYMultipleSeriesRenderer aRenderer, String... chartsTypes) {
        int length = chartsTypes.length;
        if ((aSeries == null) || (aRenderer == null) || (aSeries.getSeriesCount() != length)) {
            throw new IllegalArgumentException("Dataset, renderer and types should be not null and the datasets series count should be equal to the types length");
        }
        if ((aSeries == null) || (aRenderer == null) || (aSeries.getSeriesCount() != aRenderer.getSeriesRendererCount())) {
            throw new IllegalArgumentException("Dataset and renderer should be not null and should have the same number of series");
        }
        return new GraphicalView(context, new CombinedXYChart(aSeries, aRenderer, chartsTypes));
    }

    /**
     * The pie dataset needs exactly one series renderer per slice, otherwise
     * IllegalArgumentException is thrown before PieChart is built.
     */
    GraphicalView chartView(Context context, CategorySeries dataset, DefaultRenderer renderer) {
        if ((dataset == null) || (renderer == null) || (dataset.getItemCount() != renderer.getSeriesRendererCount())) {
            throw new IllegalArgumentException("Dataset and renderer should be not null and the dataset number of items should be equal to the number of series renderers");
        }
        return new GraphicalView(context, new PieChart(dataset, renderer));
    }

    /**
     * Turns a date range picked in DateRangeDialog into an X window on the controller and redraws.
     */
    static final class RangeListener implements DateRangeDialog.DateRangeListener
    {
        final ChartController controller;

        RangeListener(ChartController controller)
        {
            this.controller = controller;
        }

        @Override
        public final boolean onRangeSelected(Date d0, Date d1, boolean fitToData)
        {
            controller.lastStartMillis = d0.getTime();
            controller.lastEndMillis = d1.getTime();

            if(!controller.useDateAxis){

                // without a date axis the dates are mapped to refueling indices
                controller.minX=0.0;
                controller.maxX=0.0;

                int start = 0;
                boolean startEmpty = true;

                int end = 0;
                boolean endEmpty = true;

                // Scans from the last refueling to the first and keeps the first position whose
                // date is on or after d0 (start) and d1 (end); when none matches, the position
                // stays 0, which maps to the highest x.
                for(int i = controller.refuelings.size() - 1;i>=0;i--){

                    Date refueling = controller.refuelings.get(i).getDate();
                    if(startEmpty) {
                        if (refueling.after(d0) || refueling.equals(d0)) {
                            start = i;
                            startEmpty = false;
                        }
                    }

                    if(endEmpty) {
                        if (refueling.after(d1) || refueling.equals(d1)) {
                            end = i;
                            endEmpty = false;
                        }
                    }
                }

                // Converts list positions to x values as refreshData does: with five refuelings,
                // start 3 becomes minX 1 and end 0 becomes maxX 4.
                controller.minX= (double) (controller.refuelings.size()-1 - start);
                controller.maxX= (double) (controller.refuelings.size()-1 - end);

                // Equal positions would give a zero-width window, so one unit is added.
                if(start==end) {
                    controller.maxX+=1;

                }
                // Adds 5% of the width on the right, e.g. minX 1 and maxX 4 give maxX 4.15.
                controller.maxX=controller.maxX + (controller.maxX-controller.minX)/20;

            } else {

                // On the date axis the x values are epoch milliseconds, so the dates are used
                // directly.
                controller.minX=(double)d0.getTime();
                controller.maxX=(double)d1.getTime();
            }

            // Without fitToData the chosen window is kept even when it misses the data. With
            // fitToData, drawChart replaces it with the chart's axis bounds, and only
            // lastStartMillis/lastEndMillis keep the choice.
            if (!fitToData) {

                controller.drawChart(false, true);

            } else {
                controller.drawChart(true, false);
            }

            // Returns false on every path.
            return false;
        }
    }
}
