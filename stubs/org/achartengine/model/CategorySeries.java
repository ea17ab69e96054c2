// Stand-in for the chart library's category series, the data of a pie (org.achartengine.model.CategorySeries): a
// stand-in written from the app's calls, not the library's code.
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

public class CategorySeries {

    private final String title;
    private final List<String> categories = new ArrayList<String>();
    private final List<Double> values = new ArrayList<Double>();

    public CategorySeries(String title) {
        this.title = title;
    }

    /** Adds a category with its value. */
    public void add(String category, double value) {
        categories.add(category);
        values.add(value);
    }

    /** Number of categories. */
    public int getItemCount() {
        return categories.size();
    }
}
