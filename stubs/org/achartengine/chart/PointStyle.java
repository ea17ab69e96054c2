// Stand-in for the chart library's point styles (org.achartengine.chart.PointStyle): a stand-in written from the
// app's calls, not the library's code.
package org.achartengine.chart;

public enum PointStyle {
    CIRCLE
}
