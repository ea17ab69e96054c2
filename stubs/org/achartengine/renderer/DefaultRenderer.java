// Stand-in for the chart library's chart renderer (org.achartengine.renderer.DefaultRenderer, also the base of the XY
// renderer XYMultipleSeriesRenderer): a stand-in written from the app's calls, not the library's code. It keeps what
// the app sets; where the app shows no meaning, a value is kept under its member's name.
package org.achartengine.renderer;

import java.util.ArrayList;
import java.util.List;

public class DefaultRenderer {

    final List<SimpleSeriesRenderer> renderers = new ArrayList<SimpleSeriesRenderer>();
    private String title;
    private float textSize;
    private boolean aBoolean;
    private boolean bBoolean;
    private int bInt;
    private float bFloat;
    private int cInt;
    private float cFloat;
    private int[] aInts;
    private boolean o;
    private boolean B;
    private boolean h;
    private boolean F;
    private boolean z;

    /** Adds the renderer of the next series. */
    public void addSeriesRenderer(SimpleSeriesRenderer renderer) {
        renderers.add(renderer);
    }

    /** Number of series renderers. */
    public int getSeriesRendererCount() {
        return renderers.size();
    }

    /** Sets the chart title. */
    public void setChartTitle(String title) {
        this.title = title;
    }

    /** Sets the text size in px. */
    public void a(float textSize) {
        this.textSize = textSize;
    }

    public void a(boolean value) {
        aBoolean = value;
    }

    public void b(boolean value) {
        bBoolean = value;
    }

    /** Keeps a colour. */
    public void b(int color) {
        bInt = color;
    }

    /** Keeps a size in px. */
    public void b(float size) {
        bFloat = size;
    }

    /** Keeps a size in px. */
    public void c(int size) {
        cInt = size;
    }

    /** Keeps a size in px. */
    public void c(float size) {
        cFloat = size;
    }

    public void a(int[] values) {
        aInts = values;
    }

    /** The switch that the app calls o(); kept as made. */
    public void o() {
        o = true;
    }

    /** The switch that the app calls B(); kept as made. */
    public void B() {
        B = true;
    }

    /** The switch that the app calls h(); kept as made. */
    public void h() {
        h = true;
    }

    /** The switch that the app calls F(); kept as made. */
    public void F() {
        F = true;
    }

    /** The switch that the app calls z(); kept as made. */
    public void z() {
        z = true;
    }
}
