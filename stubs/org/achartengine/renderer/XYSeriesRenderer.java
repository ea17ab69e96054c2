// Stand-in for the chart library's renderer of one XY series (org.achartengine.renderer.XYSeriesRenderer), with its
// area fill (XYSeriesRenderer.FillOutsideLine) and fill kinds (FillOutsideLine.Type): a stand-in written from the
// app's calls, not the library's code. It keeps what the app sets.
package org.achartengine.renderer;

import org.achartengine.chart.PointStyle;

public class XYSeriesRenderer extends SimpleSeriesRenderer {

    private boolean p;
    private float lineWidth;
    private PointStyle pointStyle;
    private float pointSize;
    private boolean points;
    private FillOutsideLine fill;

    /** The switch that the app calls p(); kept as made. */
    public void p() {
        p = true;
    }

    /** Sets the line width in px. */
    public void b(float lineWidth) {
        this.lineWidth = lineWidth;
    }

    /** Sets the point style. */
    public void setPointStyle(PointStyle pointStyle) {
        this.pointStyle = pointStyle;
    }

    /** Sets the point size in px. */
    public void a(float pointSize) {
        this.pointSize = pointSize;
    }

    /** Turns the points of a line on or off. */
    public void a(boolean points) {
        this.points = points;
    }

    /** Sets the area fill of the series. */
    public void addFillOutsideLine(FillOutsideLine fill) {
        this.fill = fill;
    }

    /** An area fill: its kind and colour. */
    public static class FillOutsideLine {

        /** The two fill kinds that the app names a and b. */
        public enum Type {
            a, b
        }

        private final Type kind;
        private int color;

        public FillOutsideLine(Type kind) {
            this.kind = kind;
        }

        /** Sets the fill colour. */
        public void setColor(int color) {
            this.color = color;
        }
    }
}
