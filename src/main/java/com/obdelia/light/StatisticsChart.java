/*
 * Prepares an achartengine time-series chart of one value series, together with constant median
 * and average lines and a smoothed average line. The constructor copies the source series and
 * feeds its Y values to CostStatistics. It then builds the median, average and smoothed series and
 * shifts every series down by the average, so that the average sits at zero. Finally it adds the
 * series to the dataset in a fixed order, computes padded axis bounds and configures the
 * renderers. Callers read the public bounds, the renderers and the dataset, and getOffset returns
 * the shift that was applied.
 */
package com.obdelia.light;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;

import org.achartengine.chart.PointStyle;
import org.achartengine.model.TimeSeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYSeriesRenderer;

import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Date;

final class StatisticsChart {
	
	/**
	 * averageSeries holds the smoothed values and averageRow the constant average; the constructor
	 * replaces both with shifted copies.
	 */
	TimeSeries averageSeries;
	TimeSeries averageRow;
	TimeSeries medianSeries;
	TimeSeries dataSeries;
	/**
	 * Only copyData reads sourceSeries, so the chart works on its own copy.
	 */
	TimeSeries sourceSeries;
	
	XYSeriesRenderer pointRenderer;
	XYSeriesRenderer blueRenderer;
	XYSeriesRenderer greenRenderer;
	XYSeriesRenderer orangeRenderer;
	XYSeriesRenderer trendRenderer;
	
	
	
	XYMultipleSeriesDataset dataset;
	
	int seriesColor;
	private double offset = 0;
	
	/**
	 * These are the data extremes over all series after the shift. The axis fields below hold the
	 * same bounds after the fixes for flat or empty data and after padding.
	 */
	public double maxY;
	public double minY;
	public double maxX;
	public double minX;

	public double axisMaxX;
	public double axisMinX;
	public double axisMaxY;
	public double axisMinY;
	
	CostStatistics stats;
	
	Context context;
	
	int blueColor;
	int greenColor;
	int limeColor;
	int orangeColor;
	int trendColor;
	
	private String titleSuffix = "";
	private boolean ready;
	
	NumberFormat numberFormat = NumberFormat.getInstance();
	
	boolean showTrend = false;
	boolean showAverage = false;

	private String baseTitle;

	StatisticsChart(Context ctx, TimeSeries scopy, String title, int seriesColor, String titleSuffix) {
		context = ctx;
		Resources resources = context.getResources();
		
		dataset = new XYMultipleSeriesDataset();
		
		this.baseTitle = title;
		this.seriesColor = seriesColor;
		this.titleSuffix = titleSuffix;
		
		
		ready = false;


		numberFormat.setMaximumFractionDigits(2);
		numberFormat.setMinimumFractionDigits(1);
		
		
		blueColor = resources.getColor(R.color.material_blue_700);  
		greenColor = resources.getColor(R.color.material_green_500); 
		limeColor = resources.getColor(R.color.material_lime_A200);
		orangeColor = resources.getColor(R.color.material_orange_500);
		
		trendColor = resources.getColor(R.color.material_lime_A200);
		// Keeps the lime colour but sets its alpha to 220 of 255, so the fill added to
		// orangeRenderer is slightly see-through.
		trendColor = Color.argb(220, Color.red(trendColor), Color.green(trendColor), Color.blue(trendColor));
		

		this.sourceSeries = scopy;

		// copyData must run before computeStats, which reads dataSeries.
		copyData();
		
		stats = new CostStatistics("APlot stats","APlot stats");
	    dataset.a();
	    computeStats();
	    

		// Smoothing runs on the unshifted data, and the result is shifted with the other series
		// below.
		averageSeries = smoothedSeries(dataSeries, context.getString(R.string.statistics_avarage_row));
	    
	    // shift all series so that the average lies on zero
	    offset = -stats.average;
	    
	    
	    // With an average of 7.5 the offset is -7.5, so a value of 9 is drawn at 1.5.
	    dataSeries = offsetSeries(dataSeries, offset);
	    averageRow = offsetSeries(averageRow, offset);
	    medianSeries = offsetSeries(medianSeries, offset);
	    averageSeries = offsetSeries(averageSeries, offset);
	   
	    // The order matters, because computeBounds takes its starting bounds from series 0, the
	    // data series.
	    dataset.addSeries(dataSeries);
	    dataset.addSeries(averageRow);
	    dataset.addSeries(medianSeries);
	    dataset.addSeries(averageSeries);
	    
	    // Must run after the shifted series are added, since the bounds are read from the dataset.
	    computeBounds();

		pointRenderer = new XYSeriesRenderer();
		pointRenderer.setColor(seriesColor);
		pointRenderer.p();
		pointRenderer.b(dpToPx(2));
		pointRenderer.setPointStyle(PointStyle.CIRCLE);
		pointRenderer.a((float) dpToPx(2));
		
		blueRenderer = new XYSeriesRenderer();
		blueRenderer.setColor(blueColor);
		blueRenderer.p();
		blueRenderer.b(dpToPx(1));
		blueRenderer.a(false);
		
		greenRenderer = new XYSeriesRenderer();
		greenRenderer.setColor(greenColor);
		greenRenderer.p();
		greenRenderer.b(dpToPx(1));
		greenRenderer.a(false);
		
		orangeRenderer = new XYSeriesRenderer();
		orangeRenderer.setColor(orangeColor);
		orangeRenderer.p();
		orangeRenderer.b(dpToPx(1));
		orangeRenderer.a(false);	
		
		XYSeriesRenderer.FillOutsideLine fill = new XYSeriesRenderer.FillOutsideLine(XYSeriesRenderer.FillOutsideLine.Type.b);
		fill.setColor(trendColor);
		orangeRenderer.addFillOutsideLine(fill);
	    
		
		// showTrend starts false and nothing before this line changes it, so trendRenderer is null
		// after construction.
		if (showTrend) {
			trendRenderer = new XYSeriesRenderer();
			trendRenderer.setColor(limeColor);
			trendRenderer.p();
			trendRenderer.b(dpToPx(1));
			trendRenderer.a(false);
		} 
				
	}
	
 	



	/**
	 * Copies only the title and the points, moving each Y by dx, so annotations on the input are
	 * not carried over.
	 */
	private static TimeSeries offsetSeries(TimeSeries serie, double dx) {
    	
		TimeSeries shiftedSerie = new TimeSeries(serie.getTitle());
	
		for (int i = 0; i < serie.getItemCount(); i++)
	    		shiftedSerie.add(i, serie.getX(i), serie.getY(i) + dx);
	    
	    return shiftedSerie;
	}
	
	private static TimeSeries smoothedSeries(TimeSeries data, String title) {
    	
    	TimeSeries smoothSerie = new TimeSeries(title+"(5)");
    	// Empty input gives an empty series that still carries the title.
    	if (data.getItemCount() == 0)
    		return smoothSerie;
    	
    	MovingAverage ma = new MovingAverage();
    	
    	double dataset[] = new double[data.getItemCount()];
    	
    	
    	for (int i = 0; i < data.getItemCount(); i++)
    		dataset[i] = data.getY(i);
    	
    	// The returned array is read at every input index, so it must be at least as long as the
    	// input.
    	double average[] = ma.movingAverage(dataset);
    	
    	for (int i = 0; i < data.getItemCount(); i++)
    		smoothSerie.add(data.getX(i),average[i]);
    	
    	
    	return smoothSerie;
	}
	
	private void copyData() {
		
		dataSeries = new TimeSeries(sourceSeries.getTitle());
    	for(int i = 0; i < sourceSeries.getItemCount(); i++)
    	{
    		dataSeries.add(sourceSeries.getX(i),sourceSeries.getY(i));
    	}
	}
	
	private void computeBounds() {

		// The bounds stay 0 when the data series is empty. Otherwise they start from the data
		// series and are widened over every series.
		minY = maxY = 0;
		minX = maxX = 0;
		
		if (dataSeries.getItemCount() > 0) {
			XYSeries point = dataset.getSeriesAt(0);
			minX = point.getMinX();
			minY = point.getMinY();
			maxX = point.getMaxX();
			maxY = point.getMaxY();
		}
		
	    for (int dp = 0; dp < dataset.getSeriesCount(); dp++) { 
	    	XYSeries point = dataset.getSeriesAt(dp);
	 
	    	if (minX > point.getMinX())
	    		minX = point.getMinX();
	    	if (maxX < point.getMaxX())
	    		maxX = point.getMaxX();
	    	if (minY > point.getMinY())
	    		minY = point.getMinY();
	    	if (maxY < point.getMaxY())
	    		maxY = point.getMaxY();	
	    }
	    
	    axisMinX = minX;
	    axisMinY = minY;
	    axisMaxX = maxX;
	    axisMaxY = maxY;
	    Calendar calendar = Calendar.getInstance();
		long today = new Date().getTime();
	    
	    
		if (axisMinX > axisMaxX) {	// reverse
			double tmp = axisMinX;
			axisMinX = axisMaxX;
			axisMaxX = tmp;
			
		}
		
		// A flat range is widened from zero: min = max = 3 becomes 0 to 6, and min = max = 0
		// becomes -1 to 1. A flat -3 gives 0 to -6, which the next check turns into 0 to 1.
		if (axisMinY == axisMaxY) {
			double tmp = axisMinY;
			if (axisMinY != 0) {
				axisMinY = 0;
				axisMaxY += tmp;
			} else {
				axisMinY = -1;
				axisMaxY = 1;
			}
		}
		
		if (axisMinY > axisMaxY) { // reverse
			axisMinY = 0;	
			axisMaxY = 1;
		}
	
		// A single time value is shown from two days before it to two days after it. When both X
		// bounds are 0, the axis shows the five days up to now.
		if (axisMinX == axisMaxX) {
			if (axisMinX == 0) {
				axisMaxX = today; 
				calendar.setTimeInMillis((long)axisMaxX);
				calendar.add(Calendar.DAY_OF_YEAR, -5);
				axisMinX = calendar.getTimeInMillis();
			} else {
				Date date = new Date((long)axisMaxX);
				calendar.setTime(date);
				calendar.add(Calendar.DAY_OF_YEAR, -2);
				axisMinX = calendar.getTimeInMillis();
				calendar.add(Calendar.DAY_OF_YEAR, 2+2);
				axisMaxX = calendar.getTimeInMillis();
			}
		}

	    // Each call widens every side by 5% of the current span, so a span of 0 to 100 becomes -5
	    // to 105 after the first call and -10.5 to 110.5 after the second.
	    padBounds();	// 5 percent
	    padBounds();
		
	}
	
	
	private void padBounds() {
		double dx = (this.axisMaxX - this.axisMinX) * 0.05;
		double dy = (this.axisMaxY - this.axisMinY) * 0.05;
		
		axisMinX -= dx;
		axisMaxX += dx;
		axisMinY -= dy;
		axisMaxY += dy;
	}



	/**
	 * The median and average rows reuse the data's X values, so they span the same dates as the
	 * points.
	 */
	private void computeStats() {
    	float value;
    	for(int i = 0; i < dataSeries.getItemCount(); i++) {
    		value = (float) dataSeries.getY(i);  		
    		stats.addValue(value);
    	}
    	
    	stats.recalculate();
    	
    	medianSeries = new TimeSeries(context.getString(R.string.statistics_madiane_row));
	    for (int dp = 0; dp < dataSeries.getItemCount(); dp++) {
	    	medianSeries.add(dataSeries.getX(dp), stats.median);	    	
	    }
	    
	    
	    
	    String mLabel = "" + stats.median;
	    // computeBounds has not yet run when the constructor calls this, so axisMinX still holds
	    // its default of 0.
	    medianSeries.addAnnotation(mLabel, axisMinX, stats.median);
	    
    	averageRow = new TimeSeries(context.getString(R.string.statistics_avarage_row));
	    for (int dp = 0; dp < dataSeries.getItemCount(); dp++) {
	    	averageRow.add(dataSeries.getX(dp), stats.average);
	    }
	    
	    String aLabel = "" + stats.average;
	    averageRow.addAnnotation(aLabel, axisMinX, stats.average);
    }	
	
	/**
	 * Rounds to the nearest pixel: a density of 1.5 and 1 dp give 1.5 + 0.5 = 2 pixels.
	 */
	public final int dpToPx(float dp) {
	    // Get the screen's density scale
	    final float scale = context.getResources().getDisplayMetrics().density;
	    // Convert the dps to pixels, based on density scale
	    return (int) (dp * scale + 0.5f);
	}

	public final boolean isReady() {
		return ready;
	}

	public final double getOffset() {
		return offset;
	}

	/**
	 * A title "A" with the suffix "B" gives "A [B]".
	 */
	final String getTitle() {
		return baseTitle + " [" + titleSuffix + "]";
	}

	
}
