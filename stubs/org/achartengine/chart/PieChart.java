// Stand-in for the chart library's pie chart (org.achartengine.chart.PieChart): a stand-in written from the app's
// calls, not the library's code. It keeps its data and renderer and draws nothing of its own.
package org.achartengine.chart;

import android.graphics.Canvas;

import org.achartengine.model.CategorySeries;
import org.achartengine.renderer.DefaultRenderer;

public class PieChart extends AbstractChart {

    private final CategorySeries dataset;
    private final DefaultRenderer renderer;

    public PieChart(CategorySeries dataset, DefaultRenderer renderer) {
        this.dataset = dataset;
        this.renderer = renderer;
    }

    @Override
    public void draw(Canvas canvas, int width, int height) {
    }
}
