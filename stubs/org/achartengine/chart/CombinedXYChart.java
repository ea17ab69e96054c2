// Stand-in for the chart library's combined XY chart (org.achartengine.chart.CombinedXYChart): a stand-in written from
// the app's calls, not the library's code. It draws each series as a plain line ("Scatter": dots) in the renderer's
// x/y window.
package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

/**
 * Maps points from the renderer's x/y window onto the canvas, drawing every series dark gray as
 * dots for Scatter, else lines; unlike the library, this stub draws no axes, labels or per-series
 * styles.
 */
public class CombinedXYChart extends AbstractChart {

    private final XYMultipleSeriesDataset dataset;
    private final XYMultipleSeriesRenderer renderer;
    private final String[] types;

    public CombinedXYChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer, String[] types) {
        this.dataset = dataset;
        this.renderer = renderer;
        this.types = types;
    }

    @Override
    public void draw(Canvas canvas, int width, int height) {
        double minX = renderer.getXAxisMin();
        double maxX = renderer.getXAxisMax();
        double minY = renderer.getYAxisMin();
        double maxY = renderer.getYAxisMax();
        if (!(maxX > minX) || !(maxY > minY)) {
            return;
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.DKGRAY);
        paint.setStrokeWidth(2);
        for (int s = 0; s < dataset.getSeriesCount(); s++) {
            XYSeries series = dataset.getSeriesAt(s);
            boolean scatter = "Scatter".equals(types[s]);
            float lastX = 0;
            float lastY = 0;
            for (int i = 0; i < series.getItemCount(); i++) {
                float x = (float) ((series.getX(i) - minX) / (maxX - minX) * width);
                float y = (float) (height - (series.getY(i) - minY) / (maxY - minY) * height);
                if (scatter) {
                    canvas.drawCircle(x, y, 3, paint);
                } else if (i > 0) {
                    canvas.drawLine(lastX, lastY, x, y, paint);
                }
                lastX = x;
                lastY = y;
            }
        }
    }
}
