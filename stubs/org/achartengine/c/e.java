// Stand-in for the chart library's renderer of one XY series (org.achartengine.c.e as the app calls it), with its
// area fill (c.e.a) and fill kinds (c.e.a.a_2): a stand-in written from the app's calls, not the library's code.
// It keeps what the app sets.
package org.achartengine.c;

public class e extends c {

    private boolean p;
    private float lineWidth;
    private org.achartengine.a.k pointStyle;
    private float pointSize;
    private boolean points;
    private a fill;

    /** The switch that the app calls p(); kept as made. */
    public void p() {
        p = true;
    }

    /** Sets the line width in px. */
    public void b(float lineWidth) {
        this.lineWidth = lineWidth;
    }

    /** Sets the point style. */
    public void a(org.achartengine.a.k pointStyle) {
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
    public void a(a fill) {
        this.fill = fill;
    }

    /** An area fill: its kind and colour. */
    public static class a {

        /** The two fill kinds that the app names a and b. */
        public enum a_2 {
            a, b
        }

        private final a_2 kind;
        private int color;

        public a(a_2 kind) {
            this.kind = kind;
        }

        /** Sets the fill colour. */
        public void a(int color) {
            this.color = color;
        }
    }
}
