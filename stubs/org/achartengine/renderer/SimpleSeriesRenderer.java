// Stand-in for the chart library's renderer of one series (org.achartengine.renderer.SimpleSeriesRenderer): a
// stand-in written from the app's calls, not the library's code. It keeps what the app sets.
package org.achartengine.renderer;

public class SimpleSeriesRenderer {

    private int color;

    /** Sets the series colour. */
    public void setColor(int color) {
        this.color = color;
    }
}
