// Stand-in for the chart library's chart view (org.achartengine.a_2 as the app calls it): a stand-in written from
// the app's calls, not the library's code. It shows one chart and keeps the listener the app hands it.
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

public class a_2 extends View {

    private final org.achartengine.a.a chart;
    private org.achartengine.d.f listener;

    public a_2(Context context, org.achartengine.a.a chart) {
        super(context);
        this.chart = chart;
    }

    /** Keeps the chart's listener. */
    public void a(org.achartengine.d.f listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        chart.a(canvas, getWidth(), getHeight());
    }
}
