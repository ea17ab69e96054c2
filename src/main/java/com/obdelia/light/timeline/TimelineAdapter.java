/*
 * Feeds the merged list of refuelings and costs to a RecyclerView. getItemViewType turns each
 * item's ItemType into view type 0 or 1, onCreateViewHolder inflates the matching layout, and
 * onBindViewHolder fills the text, draws the timeline connector and marker, and wires a card click
 * that opens an info dialog. The dialog's edit callback starts the refueling or cost editor for a
 * result, passing the current car and the item id. The owning fragment sets the items list and the
 * fuel algorithm, and only the refueling dialog receives the algorithm.
 */
package com.obdelia.light.timeline;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obdelia.light.ActivityCost;
import com.obdelia.light.ActivityMain;
import com.obdelia.light.ActivityRefueling;
import com.obdelia.light.DrawableFactory;
import com.obdelia.light.R;
import com.obdelia.light.Refueling;
import com.obdelia.light.UnitPreferences;
import com.obdelia.light.model.CostItem;
import com.obdelia.light.model.RefuelingItem;
import com.obdelia.light.model.TimelineItem;

import java.text.NumberFormat;
import java.util.ArrayList;

public final class TimelineAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Built once from the activity in the constructor. It supplies the volume conversion, the
     * volume unit label and the currency symbol used in every row.
     */
    private UnitPreferences units;
    ActivityMain activity;
    /**
     * Package-visible so the fragment can assign it. The fragment passes its own list here, so the
     * adapter and the fragment share one list object.
     */
    ArrayList<TimelineItem> items;
    /**
     * Uses the default locale, so decimal and grouping separators follow the device settings.
     */
    NumberFormat numberFormat = NumberFormat.getInstance();
    /**
     * Stays full until setAlgorithm is called.
     */
    Refueling.Algorithm algorithm = Refueling.Algorithm.full;

    public TimelineAdapter(ActivityMain activity, ArrayList<TimelineItem> items) {
        this.activity = activity;
        this.items = items;
        units = new UnitPreferences(activity);
    }

    public void setAlgorithm(Refueling.Algorithm algorithm) {
        this.algorithm = algorithm;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    // View types: 0 = refueling, 1 = cost
    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Must match the numbers returned by getItemViewType. View type 0 gets the refueling
        // layout with RefuelingViewHolder, and 1 gets the cost layout with CostViewHolder.
        switch (viewType) {
            case 0:
                View re = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.refueling_time_line, parent, false);

                return new RefuelingViewHolder(re);
            case 1:
                View at = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.cost_time_line, parent, false);

                return new CostViewHolder(at);
        }

        // Any other view type, such as the 2 that getItemViewType returns for an unknown item
        // type, ends here with null.
        return null;
    }


    @Override
    public int getItemViewType(int position) {
        // REFUELING becomes 0, COST becomes 1 and anything else becomes 2. Example: a cost item of
        // type 2 gets view type 1, and onCreateViewHolder turns that into the cost layout.
        TimelineItem timelineItem = items.get(position);
        switch (timelineItem.getType()) {
            case TimelineItem.ItemType.REFUELING:
                return 0;
            case TimelineItem.ItemType.COST:
                return 1;
        }
        return 2;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        // Switches on the holder's view type. The casts below rely on the holder having been
        // created for the same type as the item at this position.
        switch (holder.getItemViewType()) {
            case 0:
                // Final so that the click listener and the edit callback below can capture it.
                final RefuelingItem refuelingItem = (RefuelingItem) items.get(position);
                RefuelingViewHolder refuelHolder = (RefuelingViewHolder) holder;
                refuelHolder.date.setText(refuelingItem.getDateText());
                // The volume is converted to the user's volume unit first. A zero or negative
                // result leaves the title blank instead of showing a volume.
                Double volume = units
                        .toVolumeUnit(refuelingItem.getVolume().doubleValue());
                if (volume > 0.0d) {
                    refuelHolder.title.setText(
                            numberFormat.format(volume)
                                    + " "
                                    + units.volumeUnit);
                } else {
                    refuelHolder.title.setText("");
                }
                // Cost is price times volume, with the currency symbol appended without a
                // space. For example, 30 at 1.5 shows "45" followed by the symbol.
                refuelHolder.cost.setText(
                        numberFormat.format(refuelingItem.getCost())
                                + units.currencySymbol);
                // A new listener is set on every bind, replacing the one left by an earlier item
                // on this recycled card.
                refuelHolder.card.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        RefuelingInfoDialog refuelingInfoDialog = new RefuelingInfoDialog();
                        Bundle args = new Bundle();
                        args.putParcelable(
                                "refuelingItem",
                                refuelingItem);
                        // The key is spelled "refuelingAlgoritm" and the dialog must read that
                        // exact key. The algorithm field is read when the card is clicked, so a
                        // later setAlgorithm changes what the next click sends.
                        args.putInt("refuelingAlgoritm", algorithm.getValue());
                        // Also read at click time, from ActivityMain's static setting.
                        args.putBoolean("mapsEnabled", ActivityMain.isShowMapsEnabled());
                        refuelingInfoDialog.setArguments(args);
                        // The callback is assigned straight to the dialog's field before show, so
                        // it is in place when the dialog opens.
                        refuelingInfoDialog.listener = new RefuelingInfoDialog.EditListener() {
                            @Override
                            public void onEdit() {
                                // Sends the car key, the item id, the total distance and the
                                // previous item id. Request code 55 differs from the cost editor's
                                // 57, so a result handler can tell the two editors apart.
                                Intent intent = new Intent(
                                        activity,
                                        ActivityRefueling.class);
                                intent.putExtra(
                                        "current_car_key",
                                        activity.getCurrentCar());
                                intent.putExtra(
                                        "current_item",
                                        refuelingItem.getId());
                                intent.putExtra(
                                        "current_total_distance_to_export",
                                        refuelingItem.getTotalDistance());
                                intent.putExtra(
                                        "item_before",
                                        refuelingItem.getItemBefore());
                                activity.startActivityForResult(
                                        intent,
                                        55);
                            }
                        };
                        refuelingInfoDialog.show(
                                activity.getSupportFragmentManager(),
                                "refuelInfoDialog");
                    }
                });

                DrawableFactory drawableFactory = DrawableFactory.getInstance(activity);

                // First, last and middle rows set the lines with different arguments. Position 0
                // is tested first, so it wins when it is also the last row.
                if (position == 0) {
                    refuelHolder.timeline.initLine(1);
                    refuelHolder.timeline.setStartLineColor(0);
                    refuelHolder.timeline.setEndLineColor(drawableFactory.getChildColor1Translucent());
                } else if (position == (items.size() - 1)) {
                    refuelHolder.timeline.initLine(2);
                    refuelHolder.timeline.setStartLineColor(drawableFactory.getChildColor1Translucent());
                    refuelHolder.timeline.setEndLineColor(0);
                } else {
                    refuelHolder.timeline.initLine(0);
                    refuelHolder.timeline.setStartLineColor(drawableFactory.getChildColor1Translucent());
                    refuelHolder.timeline.setEndLineColor(drawableFactory.getChildColor1Translucent());
                }
                // A one-item list overrides the branch above by passing 0 to both line colours.
                if (items.size() == 1) {
                    refuelHolder.timeline.setStartLineColor(0);
                    refuelHolder.timeline.setEndLineColor(0);
                }
                // Refueling rows use the hose icon tinted with child colour 1. Cost rows use child
                // colour 2, which keeps the two kinds apart.
                refuelHolder.timeline.setMarker(DrawableFactory.getTintedDrawable(
                        R.drawable.ic_action_refueling_hose,
                        drawableFactory.getChildColor1()));
                break;
            case 1:
                // The cost branch has no volume check, and its title is the cost's own title.
                final CostItem costItem = (CostItem) items.get(position);
                CostViewHolder costHolder = (CostViewHolder) holder;
                costHolder.date.setText(costItem.getDateText());
                costHolder.title.setText(costItem.getTitle());
                // The amount is shown as stored, with no unit conversion, and the currency symbol
                // follows with no space. For example, 120 shows "120" and then the symbol.
                costHolder.cost.setText(
                        numberFormat.format(costItem.getAmount())
                                + units.currencySymbol
                );
                costHolder.card.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        CostInfoDialog costInfoDialog = new CostInfoDialog();
                        Bundle args = new Bundle();
                        // Only the item goes into the arguments. The cost dialog gets no algorithm
                        // or maps flag.
                        args.putParcelable(
                                "costItem",
                                costItem);
                        costInfoDialog.setArguments(args);
                        costInfoDialog.listener = new CostInfoDialog.EditListener() {
                            @Override
                            public void onEdit() {
                                Intent intent = new Intent(
                                        activity,
                                        ActivityCost.class
                                );
                                intent.putExtra(
                                        "current_car_key",
                                        activity.getCurrentCar());
                                // Only the car key and the item id are sent. Request code 57 marks
                                // the result as coming from the cost editor.
                                intent.putExtra(
                                        "current_item",
                                        costItem.getId());
                                activity.startActivityForResult(
                                        intent,
                                        57);
                            }
                        };
                        costInfoDialog.show(
                                activity.getSupportFragmentManager(),
                                "costInfoDialog");
                    }
                });


                // drawableFactory is declared in case 0 and is in scope here because a switch
                // shares one block. It is not initialized when control jumps straight to case 1,
                // so it must be assigned before use.
                drawableFactory = DrawableFactory.getInstance(activity);
                // Same first, last, middle and single-item rules as refuelings, using child colour
                // 2.
                if (position == 0) {
                    costHolder.timeline.initLine(1);
                    costHolder.timeline.setStartLineColor(0);
                    costHolder.timeline.setEndLineColor(drawableFactory.getChildColor2Translucent());
                } else if (position == (items.size() - 1)) {
                    costHolder.timeline.initLine(2);
                    costHolder.timeline.setStartLineColor(drawableFactory.getChildColor2Translucent());
                    costHolder.timeline.setEndLineColor(0);
                } else {
                    costHolder.timeline.initLine(0);
                    costHolder.timeline.setStartLineColor(drawableFactory.getChildColor2Translucent());
                    costHolder.timeline.setEndLineColor(drawableFactory.getChildColor2Translucent());
                }
                if (items.size() == 1) {
                    costHolder.timeline.setStartLineColor(0);
                    costHolder.timeline.setEndLineColor(0);
                }
                // The payment icon tinted with child colour 2 marks a cost row.
                costHolder.timeline.setMarker(DrawableFactory.getTintedDrawable(
                        R.drawable.ic_action_payment_new,
                        drawableFactory.getChildColor2()));
                break;
        }
    }
}
