/*
 * Binds a list of refueling records to card rows in a RecyclerView, converting distances, prices
 * and volumes through UnitPreferences and formatting them with two decimals. onCreateViewHolder
 * inflates a row and RowHolder caches its views. onBindViewHolder fills them from the record at
 * that position, styles consumption and unit cost by the record's status under the current fill
 * mode, and wires a tap to open ActivityRefueling for that record. setFillMode and reset change
 * the mode, highlight colour and units that later binds use; rows already bound keep their looks
 * until they are bound again.
 */
package com.obdelia.light;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.obdelia.light.model.RefuelingItem;

import java.text.NumberFormat;
import java.util.ArrayList;

/**
 * Extends the untyped RecyclerView.Adapter, so onBindViewHolder casts each holder to RowHolder
 * itself.
 */
public class FuelingListAdapter extends RecyclerView.Adapter {

    private static final String logTag = "aj";
    Context context;
    /**
     * The constructor keeps the caller's list reference, so changes the caller makes to that list
     * show up here once the adapter is notified.
     */
    ArrayList<RefuelingItem> items;
    ActivityMain activity;
    private UnitPreferences units;
    RefuelingItem previousItem = null;
    /**
     * Chooses which status getStatusFor reports and which statuses get the highlight colour;
     * starts as reserve.
     */
    private Refueling.Algorithm fillMode = Refueling.Algorithm.reserve;
    /**
     * Uses the default locale, so the decimal and grouping separators follow the device settings;
     * the constructor fixes it at exactly two decimals.
     */
    NumberFormat numberFormat = NumberFormat.getInstance();
    /**
     * Highlight colour for consumption and unit cost when a record's status matches the fill mode;
     * stays plain green until setFillMode loads the colour resource.
     */
    int color = Color.GREEN;

    public FuelingListAdapter(ActivityMain activity, ArrayList<RefuelingItem> list)
    {
        this.activity = activity;
        this.context = activity;
        units = new UnitPreferences(activity);
        items = list;
        // Setting both the minimum and the maximum to 2 makes 5 format as 5.00 and 3.14159 as
        // 3.14, with the locale's decimal separator.
        numberFormat.setMaximumFractionDigits(2);
        numberFormat.setMinimumFractionDigits(2);
    }

    /**
     * Left-pads with spaces by magnitude so the columns line up. For example, 5 gets three spaces,
     * 42 gets one, and 120 or 1500 get none.
     */
    private String formatValue(Float value)
    {
        // Negative values also fall into the first branch and get three spaces; a null argument
        // throws NullPointerException when it is unboxed for the first comparison.
        String result = "";
        if (value < 10)
        {
            result += "";
            result += "   ";
            result += numberFormat.format(value);
        }
        else if (value < 100)
        {
            result += "";
            result += " ";
            result += numberFormat.format(value);
        }
        else if (value < 1000)
        {
            result += "";
            result += numberFormat.format(value);
        }
        else
        {
            // From 1000 up no padding is added, and the format's grouping separator can make the
            // text longer still, e.g. 1,500.00.
            result += numberFormat.format(value);
        }

        return result;
    }

    public void reset()
    {
        // Re-reads the unit settings; rows show the new units only when they are bound again.
        units.reload();
    }

    public void setFillMode(Refueling.Algorithm setting)
    {
        // Both reserve and full load the same green colour resource; any other mode keeps whatever
        // colour was set before.
        fillMode = setting;
        Resources res = context.getResources();
        switch ((fillMode))
        {
            case reserve:
                color = res.getColor(R.color.indicated_text_color_green);
                break;
            case full:
                color = res.getColor(R.color.indicated_text_color_green);
                break;
            default:
                break;
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    /**
     * Create a ViewHolder that caches the views of a row, so findViewById() is not called again
     * each time the row is bound.
     *
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // Passing the parent with attachToRoot false lets the row use the parent's layout
        // parameters while leaving the attaching to the RecyclerView.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.refueling_list_row,
                parent, false);

        return new RowHolder(activity, view);

    }

    /**
     * Populate the data into the template view using the data object.
     *
     * @param holder         - The view to populate.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder
                                                 holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates RowHolder instances.
        FuelingListAdapter.RowHolder row = (FuelingListAdapter.RowHolder)holder;

        final RefuelingItem item = this.items.get(position);

        // The GPS label is hidden with INVISIBLE rather than GONE, so the row keeps its space and
        // layout either way.
        if (ActivityMain.isShowMapsEnabled())
        {
            row.gpsPositionText.setVisibility(View.VISIBLE);
            // A coordinate of exactly 0 counts as absent, so a record with either latitude or
            // longitude at 0 shows the unknown text.
            if ((item.getLatitude() != 0) && (item.getLongitude() != 0))
            {
                row.gpsPositionText.setText(R.string.position_established);
            }
            else
            {
                row.gpsPositionText.setText(R.string.position_unknown);
            }

        }
        else
        {
            row.gpsPositionText.setVisibility(View.INVISIBLE);
        }

        // previousItem becomes the record just before this one in the list, or null for the first
        // row.
        if (position > 0)
        {
            previousItem = this.items.get(position - 1);
        }
        else
        {
            previousItem = null;
        }

        // With a null record the views keep whatever an earlier bind left in this recycled holder.
        if (item != null)
        {

            // Each bind sets a new listener in place of the old one, so a recycled row opens the
            // record now at this position.
            row.rowView.setOnClickListener(new View.OnClickListener()
            {

                public void onClick(View view) {
                    // The editor gets the car key, this record's id and total distance, the id of
                    // the record at position - 1 as item_after, and the id and total distance of
                    // the record at position + 1 as item_before. Neighbour keys are left out at
                    // the ends, e.g. at position 0 of 3 only item_before is added.
                    Intent intent = new Intent(view.getContext(), ActivityRefueling.class);
                    intent.putExtra("current_car_key", activity.currentCar);

                    if (position > 0)
                    {
                        intent.putExtra("item_after", items.get(position - 1).getId());
                    }

                    intent.putExtra("current_item", items.get(position).getId());
                    intent.putExtra("current_total_distance_to_export", items.get(position).getTotalDistance());

                    if (position + 1 < items.size())
                    {
                        intent.putExtra("item_before", items.get(position + 1).getId());
                        intent.putExtra("before_total_distance_to_export", items.get(position + 1).getTotalDistance());
                    }

                    // Request code 55 is what the activity receives in its result callback when
                    // this editor finishes.
                    activity.startActivityForResult(intent, 55);
                }


            });
            row.rowView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener()
            {

                public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                }
            });
            row.dateText.setText(item.getDateText());

            // The trip distance is widened to double for the unit conversion and narrowed back to
            // float for padding, then prefixed with a plus sign, e.g. 5 becomes +   5.00.
            row.distanceText.setText("+" + formatValue((float)units.convertDistance((double)item.getTripDistance().floatValue())));
            row.distanceUnitText.setText(units.distanceUnit);

            row.petrolPriceText.setText(formatValue((float)units.toLitres(item.getPrice())));
            row.prizeUnitText.setText(units.currencySymbol);
            row.costUnitText.setText(units.currencySymbol);
            row.volumeUnitText.setText(units.volumeUnit);

            // compareTo returns 0 only for an exact match with "l", so any other volume unit label
            // picks the other price caption.
            if (units.volumeUnit.compareTo("l") == 0)
            {
                row.petrolPriceRowText.setText(this.activity.getText(R.string.petrol_prize_text_l));
            }
            else
            {
                row.petrolPriceRowText.setText(this.activity.getText(R.string.petrol_prize_text_g));
            }



            // Opaque colour with red and green at 150 and no blue, used for records marked partial
            // in place of the highlight colour.
            int partiallyFuelColor = Color.argb(255, 150, 150, 0);

            // Measured statuses are bold and estimated ones italic. Reserve and Full get the
            // highlight colour only when the fill mode matches, with partial fills taking the
            // yellow instead, and grey otherwise, while Part is always grey. For example, with
            // fill mode full a Reserve record shows bold grey.
            switch (item.getStatusFor(fillMode))
            {
                case Reserve:
                    row.consumptionText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD), Typeface.BOLD);
                    row.unitCostText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD), Typeface.BOLD);
                    switch (fillMode)
                    {
                        case reserve:
                            if (!item.isPartial())
                            {
                                row.consumptionText.setTextColor(color);
                                row.unitCostText.setTextColor(color);
                            }
                            else
                            {
                                row.consumptionText.setTextColor(partiallyFuelColor);
                                row.unitCostText.setTextColor(partiallyFuelColor);
                            }
                            break;
                        default:
                            row.consumptionText.setTextColor(Color.GRAY);
                            row.unitCostText.setTextColor(Color.GRAY);
                            break;
                    }
                    break;
                case Part:
                    row.consumptionText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD), Typeface.BOLD);
                    row.consumptionText.setTextColor(Color.GRAY);
                    row.unitCostText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD), Typeface.BOLD);
                    row.unitCostText.setTextColor(Color.GRAY);
                    break;
                case Full:
                    row.consumptionText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD), Typeface.BOLD);
                    row.unitCostText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD), Typeface.BOLD);
                    switch (fillMode)
                    {
                        case full:
                            if (!item.isPartial())
                            {
                                row.consumptionText.setTextColor(color);
                                row.unitCostText.setTextColor(color);
                            }
                            else
                            {
                                row.consumptionText.setTextColor(partiallyFuelColor);
                                row.unitCostText.setTextColor(partiallyFuelColor);
                            }
                            break;
                        default:
                            row.consumptionText.setTextColor(Color.GRAY);
                            row.unitCostText.setTextColor(Color.GRAY);
                            break;
                    }
                    break;
                // Estimated statuses get the highlight or partial colour whatever the fill mode,
                // since no inner switch checks it here.
                case EstimatedReserve:
                    row.consumptionText.setTypeface(Typeface.defaultFromStyle(Typeface.ITALIC), Typeface.ITALIC);
                    row.unitCostText.setTypeface(Typeface.defaultFromStyle(Typeface.ITALIC), Typeface.ITALIC);
                    if (!item.isPartial())
                    {
                        row.consumptionText.setTextColor(color);
                        row.unitCostText.setTextColor(color);
                    }
                    else
                    {
                        row.consumptionText.setTextColor(partiallyFuelColor);
                        row.unitCostText.setTextColor(partiallyFuelColor);
                    }
                    break;
                case EstimatedFull:
                    row.consumptionText.setTypeface(Typeface.defaultFromStyle(Typeface.ITALIC), Typeface.ITALIC);
                    row.unitCostText.setTypeface(Typeface.defaultFromStyle(Typeface.ITALIC), Typeface.ITALIC);
                    if (!item.isPartial())
                    {
                        row.consumptionText.setTextColor(color);
                        row.unitCostText.setTextColor(color);
                    }
                    else
                    {
                        row.consumptionText.setTextColor(partiallyFuelColor);
                        row.unitCostText.setTextColor(partiallyFuelColor);
                    }
                    break;
                default:
                    break;
            }

            // Consumption and unit cost are only formatted for rows other than the last; the
            // checks below replace or hide them there.
            if (position != items.size() - 1)
            {
                // Consumption goes through the unit settings for display, e.g. a value of 6.5 in
                // the chosen unit shows as 6.50 followed by the unit label.
                String consumptionStr = numberFormat.format(units.toDisplayConsumption(item.getConsumption()))
                        + units.consumptionUnit;
                row.consumptionText.setText(consumptionStr);
                String unitCost = "(" + numberFormat.format(units.toKilometres(item.getUnitCost()))
                        + units.pricePerDistance + ")";
                row.unitCostText.setText(unitCost);
            }

            // Replaces the consumption text set above when the consumption is zero or negative, and
            // always on the last row.
            if ((position == items.size() - 1) || (item.getConsumption() <= 0))
            {
                row.consumptionText.setText(R.string.info_unspecified);
            }

            // Unit cost is shown only when it was computed above and it is positive.
            if ((position != items.size() - 1) && !(item.getUnitCost() <= 0))
            {
                row.unitCostText.setVisibility(View.VISIBLE);
            }
            else
            {
                row.unitCostText.setVisibility(View.GONE);
            }

            // Volume is converted to the chosen volume unit before padding.
            row.volumeText.setText(formatValue((float)units.toVolumeUnit(item.getVolume())));

            // Total cost is price times volume, e.g. 40 × 6.5 = 260, which formats as
            // "260.00".
            Float cost = item.getPrice() * item.getVolume();

            // The total uses the raw stored price and volume, not the converted values shown in
            // the price and volume columns.
            row.fuelCostText.setText(formatValue(cost));
            row.ratingBar.setRating(item.getRating());
        }
    }

    /**
     * Looks up each row view once, when the row is inflated; onBindViewHolder then writes to these
     * fields on every bind.
     */
    public static final class RowHolder extends RecyclerView.ViewHolder
    {
        TextView petrolPriceText;
        TextView fuelCostText;
        TextView dateText;
        TextView volumeText;
        TextView distanceText;
        TextView distanceUnitText;
        TextView prizeUnitText;
        TextView costUnitText;
        TextView volumeUnitText;
        TextView unitCostText;
        TextView consumptionText;
        TextView petrolPriceRowText;
        TextView gpsPositionText;
        RatingBar ratingBar;
        CardView cardView;
        /**
         * The whole row view, which receives the tap and context menu listeners.
         */
        public View rowView;
        private ActivityMain activity;

        public RowHolder(ActivityMain activity, View v)
        {
            super(v);
            this.activity = activity;
            rowView = v;
            volumeText = (TextView) v.findViewById(R.id.refueling_volume);
            dateText = (TextView) v.findViewById(R.id.refueling_date);
            petrolPriceText = (TextView) v.findViewById(R.id.petrol_prize_row);
            fuelCostText = (TextView) v.findViewById(R.id.fuel_cost_row);
            prizeUnitText = (TextView) v.findViewById(R.id.prize_unit);
            costUnitText = (TextView) v.findViewById(R.id.cost_unit);
            volumeUnitText = (TextView) v.findViewById(R.id.volume_unit);
            petrolPriceRowText = (TextView) v.findViewById(R.id.refueling_row_petrol_prize);
            consumptionText = (TextView) v.findViewById(R.id.fuel_consumption);
            unitCostText = (TextView) v.findViewById(R.id.unit_cost);
            gpsPositionText = (TextView) v.findViewById(R.id.gps_position);
            distanceText = (TextView)v.findViewById(R.id.fuel_distance);
            distanceUnitText = (TextView)v.findViewById(R.id.distance_unit);
            cardView = (CardView)v.findViewById(R.id.card_view);
            ratingBar = (RatingBar)v.findViewById(R.id.petrol_station_rating);
        }
    }
}
