// Stand-in for the chart library's chart view (org.achartengine.GraphicalView): a stand-in written from the app's
// calls, not the library's code. It shows one chart and keeps the listener the app hands it.
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

import org.achartengine.chart.AbstractChart;
import org.achartengine.tools.PanListener;

public class GraphicalView extends View {

    private final AbstractChart chart;
    private PanListener listener;

    public GraphicalView(Context context, AbstractChart chart) {
        super(context);
        this.chart = chart;
    }

    /** Keeps the chart's listener. */
    public void addPanListener(PanListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        chart.draw(canvas, getWidth(), getHeight());
    }
}
