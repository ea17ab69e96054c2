// Stand-in for the chart library's XY series (org.achartengine.model.XYSeries): a stand-in written from the app's
// calls, not the library's code. Points keep their order; annotations are kept apart from the points.
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

public class XYSeries {

    private final String title;
    private final List<Double> xs = new ArrayList<Double>();
    private final List<Double> ys = new ArrayList<Double>();
    private final List<String> annotations = new ArrayList<String>();
    private final List<Double> annotationXs = new ArrayList<Double>();
    private final List<Double> annotationYs = new ArrayList<Double>();

    public XYSeries(String title) {
        this.title = title;
    }

    /** The series title. */
    public String getTitle() {
        return title;
    }

    /** Number of points. */
    public int getItemCount() {
        return xs.size();
    }

    /** x of point i. */
    public double getX(int i) {
        return xs.get(i);
    }

    /** y of point i. */
    public double getY(int i) {
        return ys.get(i);
    }

    /** Adds a point at the end. */
    public void add(double x, double y) {
        xs.add(x);
        ys.add(y);
    }

    /** Inserts a point at index i. */
    public void add(int i, double x, double y) {
        xs.add(i, x);
        ys.add(i, y);
    }

    /** Adds a text annotation at (x, y). */
    public void addAnnotation(String text, double x, double y) {
        annotations.add(text);
        annotationXs.add(x);
        annotationYs.add(y);
    }

    /** Smallest x; Double.MAX_VALUE when there are no points. */
    public double getMinX() {
        double min = Double.MAX_VALUE;
        for (double x : xs) {
            min = Math.min(min, x);
        }
        return min;
    }

    /** Smallest y; Double.MAX_VALUE when there are no points. */
    public double getMinY() {
        double min = Double.MAX_VALUE;
        for (double y : ys) {
            min = Math.min(min, y);
        }
        return min;
    }

    /** Largest x; -Double.MAX_VALUE when there are no points. */
    public double getMaxX() {
        double max = -Double.MAX_VALUE;
        for (double x : xs) {
            max = Math.max(max, x);
        }
        return max;
    }

    /** Largest y; -Double.MAX_VALUE when there are no points. */
    public double getMaxY() {
        double max = -Double.MAX_VALUE;
        for (double y : ys) {
            max = Math.max(max, y);
        }
        return max;
    }
}
