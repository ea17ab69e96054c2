// Stand-in for the chart library's pie chart (org.achartengine.a.h as the app calls it): a stand-in written from
// the app's calls, not the library's code. It keeps its data and renderer and draws nothing of its own.
package org.achartengine.a;

import android.graphics.Canvas;

public class h extends a {

    private final org.achartengine.b.a dataset;
    private final org.achartengine.c.b renderer;

    public h(org.achartengine.b.a dataset, org.achartengine.c.b renderer) {
        this.dataset = dataset;
        this.renderer = renderer;
    }

    @Override
    public void a(Canvas canvas, int width, int height) {
    }
}
