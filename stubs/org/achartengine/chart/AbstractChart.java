// Stand-in for the chart library's common chart type (org.achartengine.chart.AbstractChart, the base of
// CombinedXYChart and PieChart, which the chart view draws): a stand-in written from the app's calls, not the
// library's code.
package org.achartengine.chart;

import android.graphics.Canvas;

public abstract class AbstractChart {

    /** Draws the chart into a width x height area. */
    public abstract void draw(Canvas canvas, int width, int height);
}
