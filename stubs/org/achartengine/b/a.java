// Stand-in for the chart library's category series, the data of a pie (org.achartengine.b.a as the app calls it): a
// stand-in written from the app's calls, not the library's code.
package org.achartengine.b;

import java.util.ArrayList;
import java.util.List;

public class a {

    private final String title;
    private final List<String> categories = new ArrayList<String>();
    private final List<Double> values = new ArrayList<Double>();

    public a(String title) {
        this.title = title;
    }

    /** Adds a category with its value. */
    public void a(String category, double value) {
        categories.add(category);
        values.add(value);
    }

    /** Number of categories. */
    public int a() {
        return categories.size();
    }
}
