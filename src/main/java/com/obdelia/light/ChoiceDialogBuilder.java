/*
 * Turns a list of charts and a list of series configs into the parallel label and flag arrays that
 * ChoiceClickListener reads, with the charts first and the configs after them. One dialog position
 * therefore indexes both arrays and is the number handed to the SelectionListener.
 */
package com.obdelia.light;

import android.content.Context;

import java.util.ArrayList;

public final class ChoiceDialogBuilder {
    Context context = null;
    ArrayList<StatisticsChart> items;
    ArrayList<ChartSeriesConfig> proItems;
    SelectionListener listener;
    CharSequence labels[];
    boolean[] enabled;
    boolean licensed = false;

    ChoiceDialogBuilder(Context context,
                               ArrayList<StatisticsChart> items,
                               ArrayList<ChartSeriesConfig> proItems, boolean licensed, SelectionListener listener) {
        this.context = context;
        this.licensed = licensed;
        this.items = items;
        this.proItems = proItems;
        this.listener = listener;
        // Both arrays take the combined count; for example 3 charts and 2 configs give length 5,
        // with the configs at positions 3 and 4.
        labels = new CharSequence[this.items.size() + this.proItems.size()];
        enabled = new boolean[this.items.size() + this.proItems.size()];

        // The index keeps counting across both loops instead of restarting, which places the
        // configs after the charts.
        int mainIndex = 0;
        for (int i = 0; i < this.items.size(); i++, mainIndex++) {
            enabled[mainIndex] = this.items.get(i).isReady();
            labels[mainIndex] = this.items.get(i).getTitle();
        }

        for (int i = 0; i < this.proItems.size(); i++, mainIndex++) {
            boolean isVisible = this.proItems.get(i).isVisible();
            enabled[mainIndex] = isVisible;
            String label = this.proItems.get(i).getLabel();
            // Only visible configs get the short pro suffix, and only while unlicensed.
            if (isVisible && !licensed) {
                label += context.getString(R.string.pro_short);
            }
            labels[mainIndex] = label;
        }
    }

    public interface SelectionListener {
        void onSelected(int selected);
    }
}
