// Stand-in for the chart library's dataset of XY series (org.achartengine.b.d as the app calls it): a stand-in
// written from the app's calls, not the library's code.
package org.achartengine.b;

import java.util.ArrayList;
import java.util.List;

public class d {

    private final List<e> series = new ArrayList<e>();

    /** Removes every series. */
    public void a() {
        series.clear();
    }

    /** Adds a series. */
    public void a(e s) {
        series.add(s);
    }

    /** Number of series. */
    public int b() {
        return series.size();
    }

    /** Series at index i. */
    public e a(int i) {
        return series.get(i);
    }
}
