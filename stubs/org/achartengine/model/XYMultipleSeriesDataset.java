// Stand-in for the chart library's dataset of XY series (org.achartengine.model.XYMultipleSeriesDataset): a stand-in
// written from the app's calls, not the library's code.
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

public class XYMultipleSeriesDataset {

    private final List<XYSeries> series = new ArrayList<XYSeries>();

    /** Removes every series. */
    public void a() {
        series.clear();
    }

    /** Adds a series. */
    public void addSeries(XYSeries s) {
        series.add(s);
    }

    /** Number of series. */
    public int getSeriesCount() {
        return series.size();
    }

    /** Series at index i. */
    public XYSeries getSeriesAt(int i) {
        return series.get(i);
    }
}
