/*
 * Collects a series of float values as bar-chart entries and derives summary figures from them; it
 * also totals cost item amounts per category name. Values go in through addValue, but the public
 * max, min, average, median and count fields change only when recalculate runs, so callers must
 * call it after adding. reset empties the list and zeroes every figure at once. The two static
 * methods need no instance: they map each item's cost type to a name from the costs_array resource
 * and sum amounts under that name.
 */
package com.obdelia.light;

import android.content.Context;
import android.graphics.Color;

import com.obdelia.light.model.CostItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

public final class CostStatistics {

    public String   title;
    public String   unit;
    /**
     * Entries in insertion order from addValue; recalculate recomputes every figure from this
     * list.
     */
    ArrayList<BarChartView.BarEntry> values;

    public float max;
    public float min;
    public float average;
    public float averageNonZero;
    public float median;
    public float medianNonZero;
    public float count;

    CostStatistics(String title, String unit) {

        this.average = 0;
        this.averageNonZero = 0;
        this.median = 0;
        this.medianNonZero = 0;
        this.title = title;
        this.unit = unit;
        this.count = 0;
        this.max = 0;
        this.min = 0;
        values = new ArrayList<>();
    }

    /**
     * Totals the amounts per category name, in order of first appearance. The cost type holds
     * the category index, and indexes past the end fall into the last category: index 9 with 5
     * categories counts as categories[4]. An empty category array gives an empty map.
     */
    public static Map<String, Float> sumByCategory(ArrayList<CostItem> items, Context context) {

        Map<String, Float> costs = new LinkedHashMap<>();

        String[] categories = context.getResources().getStringArray(R.array.costs_array);

        if (categories.length <= 0)
            return costs;

        for (CostItem item : items) {

            String name;

            int cat = item.getCostType();
            if (cat < categories.length) {
                name = categories[cat];
            } else {
                name = categories[categories.length-1];
            }

            if (costs.containsKey(name)) {
                Float currentValue = costs.get(name);
                costs.put(name, currentValue + item.getAmount());
            } else {
                costs.put(name, item.getAmount());
            }
        }

        return costs;
    }

    /**
     * Works like sumByCategory but keeps only items in the closed range from..to. An item is
     * skipped only when it is neither strictly between the two dates nor equal to either, so both
     * end points count; Date equality compares milliseconds.
     */
    public static Map<String, Float> sumByCategoryBetween(ArrayList<CostItem> items,
                                                            Context context,
                                                            Date from,
                                                            Date to) {

        Map<String, Float> costs = new LinkedHashMap<>();

        String[] categories = context.getResources().getStringArray(R.array.costs_array);

        if (categories.length <= 0)
            return costs;

        for (CostItem item : items) {

            Date itemDate = new Date(item.getTimeMillis());

            if (!(itemDate.after(from) && itemDate.before(to)) &&
                    !itemDate.equals(from) &&
                    !itemDate.equals(to))
                continue;

            String name;

            int cat = item.getCostType();
            if (cat < categories.length) {
                name = categories[cat];
            } else {
                name = categories[categories.length-1];
            }

            if (costs.containsKey(name)) {
                Float currentValue = costs.get(name);
                costs.put(name, currentValue + item.getAmount());
            } else {
                costs.put(name, item.getAmount());
            }
        }

        return costs;
    }

    /**
     * Median of the entries that are not exactly zero; negatives stay in. For example, 0, 4, 2, 8
     * leaves 2, 4, 8, whose middle is 4, while 2, 4, 6, 8 gives (4 + 6) / 2 = 5. With no non-zero
     * entries it returns 0.
     */
    private Float medianNonZero() {

        ArrayList<Float> valuesFiltered = new ArrayList<>();
        for (BarChartView.BarEntry entry : values) {
            if (entry.value != 0)
                valuesFiltered.add(entry.value);
        }

        if (valuesFiltered.size() == 0)
            return 0.0f;

        Collections.sort(valuesFiltered);

        Float median = 0.0f;

        if (valuesFiltered.size() % 2 == 1)
            median = valuesFiltered.get(valuesFiltered.size()/2);
        else
            median = (valuesFiltered.get(valuesFiltered.size()/2-1) + valuesFiltered.get(valuesFiltered.size()/2)) / 2;

        return median;
    }

    /**
     * Plain mean of all entries. It divides by the list size, so it is called only from
     * recalculate after the list is known to be non-empty.
     */
    private Float average() {
        Float sum = 0.0f;
        for (int i = 0; i < values.size(); i++)
            sum += values.get(i).value;
        return sum / values.size();
    }

    /**
     * Mean of the entries above zero only, so negative values are left out here, unlike in
     * medianNonZero. For 0, 3, 5 it gives 8 / 2 = 4.
     */
    private Float averageNonZero() {
        Float sum = 0.0f;
        int count = 0;
        for (int i = 0; i < values.size(); i++)
            if (values.get(i).value > 0.0f) {
                sum += values.get(i).value;
                count += 1;
            }

        // With no positive entry the sum is 0, and a divisor of 1 then returns 0 instead of
        // dividing by zero.
        if (count == 0)
            count = 1;

        return sum / count;
    }

    /**
     * Recomputes every public figure from values; an empty list sets them all to 0.
     */
    public final void recalculate() {
        if (values.size() > 0) {

            ArrayList<Float> valuesFiltered = new ArrayList<>();
            for (BarChartView.BarEntry entry : values) {
                valuesFiltered.add(entry.value);
            }

            Float medianValue;
            {
                if (valuesFiltered.size() == 0)
                    medianValue = 0.0f;
                else {
                    // Sorting a copy leaves values in insertion order for the chart. For 5, 1, 3,
                    // 2 the sorted copy 1, 2, 3, 5 has an even size, so the median is (2 + 3) / 2
                    // = 2.5.
                    Collections.sort(valuesFiltered);

                    Float median = 0.0f;

                    if (valuesFiltered.size() % 2 == 1)
                        median = valuesFiltered.get(valuesFiltered.size()/2);
                    else
                        median = (valuesFiltered.get(valuesFiltered.size()/2-1) + valuesFiltered.get(valuesFiltered.size()/2)) / 2;

                    medianValue = median;
                }
            }

            this.median = medianValue;
            this.medianNonZero = medianNonZero();
            // max and min go through Collections, so they use the entries' own ordering, which
            // needs BarChartView.BarEntry to be comparable.
            this.max = Collections.max(values).value;
            this.average = average();
            this.averageNonZero = averageNonZero();
            this.min = Collections.min(values).value;
            this.count = values.size();
        } else {
            this.count = 0;
            this.min = 0;
            this.average = 0;
            this.max = 0;
            this.median = 0;
            this.averageNonZero = 0;
            this.medianNonZero = 0;
        }
    }

    public final void addValue(Float value) {
        // Each value gets a translucent blue colour: alpha 100 of 255 on pure blue.
        values.add(new BarChartView.BarEntry(value, 1, Color.argb(100, 0, 0, 255)));
    }

    public final void reset() {
        values.clear();

        this.min = 0;
        this.max = 0;
        this.count = 0;
        this.median = 0;
        this.average = 0;
        this.averageNonZero = 0;
        this.medianNonZero = 0;
    }
}
