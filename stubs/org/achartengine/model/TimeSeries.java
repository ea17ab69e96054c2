// Stand-in for the chart library's time series (org.achartengine.model.TimeSeries): a stand-in written from the
// app's calls, not the library's code. A date is kept as its milliseconds on the x axis.
package org.achartengine.model;

import java.util.Date;

public class TimeSeries extends XYSeries {

    public TimeSeries(String title) {
        super(title);
    }

    /** Adds a point at the given date. */
    public void add(Date date, double y) {
        add((double) date.getTime(), y);
    }
}
