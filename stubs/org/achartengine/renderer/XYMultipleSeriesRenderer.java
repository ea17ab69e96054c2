// Stand-in for the chart library's XY chart renderer (org.achartengine.renderer.XYMultipleSeriesRenderer): a stand-in
// written from the app's calls, not the library's code. It keeps what the app sets and gives back the x/y window;
// where the app shows no meaning, a value is kept under its member's name.
package org.achartengine.renderer;

import android.graphics.Paint;

import java.text.NumberFormat;
import java.util.Map;
import java.util.TreeMap;

public class XYMultipleSeriesRenderer extends DefaultRenderer {

    private double minX;
    private double maxX;
    private double minY;
    private double maxY;
    private double[] aBounds;
    private double[] bBounds;
    private boolean cBoolean;
    private Paint.Align align;
    private NumberFormat format;
    private final Map<Double, String> xLabels = new TreeMap<Double, String>();
    private final Map<Double, String> yLabels = new TreeMap<Double, String>();
    private double eDouble;
    private float eFloat;
    private int nInt;
    private boolean ag;
    private boolean ay;
    private boolean aa;
    private boolean Y;
    private boolean V;
    private boolean ak;
    private boolean as;
    private boolean at;

    /** Sets the renderer of series i (appended when i is past the last one). */
    public void addSeriesRenderer(int i, XYSeriesRenderer renderer) {
        if (i < renderers.size()) {
            renderers.set(i, renderer);
        } else {
            renderers.add(renderer);
        }
    }

    /** Sets the smallest visible x. */
    public void setXAxisMin(double minX) {
        this.minX = minX;
    }

    /** Sets the largest visible x. */
    public void setXAxisMax(double maxX) {
        this.maxX = maxX;
    }

    /** Sets the smallest visible y. */
    public void setYAxisMin(double minY) {
        this.minY = minY;
    }

    /** Sets the largest visible y. */
    public void setYAxisMax(double maxY) {
        this.maxY = maxY;
    }

    /** The smallest visible x. */
    public double getXAxisMin() {
        return minX;
    }

    /** The largest visible x. */
    public double getXAxisMax() {
        return maxX;
    }

    /** The smallest visible y. */
    public double getYAxisMin() {
        return minY;
    }

    /** The largest visible y. */
    public double getYAxisMax() {
        return maxY;
    }

    /** Keeps bounds {minX, maxX, minY, maxY}. */
    public void a(double[] bounds) {
        aBounds = bounds;
    }

    /** Keeps bounds {minX, maxX, minY, maxY}. */
    public void b(double[] bounds) {
        bBounds = bounds;
    }

    public void c(boolean value) {
        cBoolean = value;
    }

    /** Sets the alignment of the axis labels. */
    public void a(Paint.Align align) {
        this.align = align;
    }

    /** Sets the number format of the labels. */
    public void a(NumberFormat format) {
        this.format = format;
    }

    /** Adds a label on the x axis at x. */
    public void addXTextLabel(double x, String text) {
        xLabels.put(x, text);
    }

    /** Adds a label on the y axis at y. */
    public void addYTextLabel(double y, String text) {
        yLabels.put(y, text);
    }

    public void e(double value) {
        eDouble = value;
    }

    /** Keeps a size in px. */
    public void e(float size) {
        eFloat = size;
    }

    /** Keeps a colour. */
    public void n(int color) {
        nInt = color;
    }

    /** The switch that the app calls ag(); kept as made. */
    public void ag() {
        ag = true;
    }

    /** The switch that the app calls ay(); kept as made. */
    public void ay() {
        ay = true;
    }

    /** The switch that the app calls aa(); kept as made. */
    public void aa() {
        aa = true;
    }

    /** The switch that the app calls Y(); kept as made. */
    public void Y() {
        Y = true;
    }

    /** The switch that the app calls V(); kept as made. */
    public void V() {
        V = true;
    }

    /** The switch that the app calls ak(); kept as made. */
    public void ak() {
        ak = true;
    }

    /** The switch that the app calls as(); kept as made. */
    public void as() {
        as = true;
    }

    /** The switch that the app calls at(); kept as made. */
    public void at() {
        at = true;
    }
}
