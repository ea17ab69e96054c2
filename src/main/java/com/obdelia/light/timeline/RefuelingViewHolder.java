/*
 * Looks up the views of one timeline row once, from the row layout, so the adapter's bind step can
 * set the date, title and cost text, the card's click handler and the timeline line and marker
 * without searching again.
 */
package com.obdelia.light.timeline;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.github.vipulasri.timelineview.TimelineView;
import com.obdelia.light.R;

public final class RefuelingViewHolder extends RecyclerView.ViewHolder {

    CardView card;
    TextView title;
    TextView date;
    TextView cost;
    TimelineView timeline;

    public RefuelingViewHolder(View itemView) {
        super(itemView);
        timeline = itemView.findViewById(R.id.time_drawable);
        date = itemView.findViewById(R.id.text_timeline_date);
        title = itemView.findViewById(R.id.text_timeline_title);
        cost = itemView.findViewById(R.id.text_timeline_cost);
        card = itemView.findViewById(R.id.card_view);
    }
}
