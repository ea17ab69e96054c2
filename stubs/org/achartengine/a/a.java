// Stand-in for the chart library's common chart type (the type shared by org.achartengine.a.e and a.h, which the
// chart view draws): a stand-in written from the app's calls, not the library's code.
package org.achartengine.a;

import android.graphics.Canvas;

public abstract class a {

    /** Draws the chart into a width x height area. */
    public abstract void a(Canvas canvas, int width, int height);
}
