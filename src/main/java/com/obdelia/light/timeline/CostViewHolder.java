/*
 * Holds the views of one timeline row: the timeline drawable, date, title, cost and card. They are
 * looked up once from the row layout, so an adapter can fill them without searching again.
 */
package com.obdelia.light.timeline;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.github.vipulasri.timelineview.TimelineView;
import com.obdelia.light.R;

public final class CostViewHolder extends RecyclerView.ViewHolder {

    TimelineView timeline;
    TextView date;

    TextView title;
    TextView cost;

    CardView card;

    public CostViewHolder(View itemView) {
        super(itemView);
        timeline = itemView.findViewById(R.id.time_drawable);
        date = itemView.findViewById(R.id.text_timeline_date);
        title = itemView.findViewById(R.id.text_timeline_title);
        cost = itemView.findViewById(R.id.text_timeline_cost);
        card = itemView.findViewById(R.id.card_view);
    }
}
