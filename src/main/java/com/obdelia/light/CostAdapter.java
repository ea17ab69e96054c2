/*
 * Binds a list of CostItem entries to cost_row views in a RecyclerView. The adapter keeps the list
 * it is given and reads it on every bind and click. Amounts always show two decimals followed by
 * the currency symbol from UnitPreferences. Tapping a row starts ActivityCost with request code
 * 57, passing the host's current car and the item's id.
 */
package com.obdelia.light;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obdelia.light.model.CostItem;

import java.text.NumberFormat;
import java.util.ArrayList;

public final class CostAdapter extends RecyclerView.Adapter {

    public static final class CostViewHolder extends RecyclerView.ViewHolder {
        private ActivityMain activity;
        TextView dateText, valueText, titleText, categoryText;
        public View itemView;

        public CostViewHolder(ActivityMain activity, View rowView) {
            super(rowView);
            this.activity = activity;
            this.itemView = rowView;

            dateText = (TextView) itemView.findViewById(R.id.cost_date);
            valueText = (TextView) itemView.findViewById(R.id.cost_value);
            titleText = (TextView) itemView.findViewById(R.id.cost_title);
            categoryText = (TextView) itemView.findViewById(R.id.cost_category);

        }

    }


    ArrayList<CostItem> costs;
    NumberFormat numberFormat = NumberFormat.getInstance();
    ActivityMain activity;
    UnitPreferences unitHelper;
    String[] categoryNames;


    public CostAdapter(ActivityMain activity, ArrayList<CostItem> costs) {
        super();
        unitHelper = new UnitPreferences(activity);
        this.activity = activity;
        this.costs = costs;
        // Setting both minimum and maximum fraction digits to 2 fixes the decimals; in a locale
        // with a dot separator, 12.5 shows as "12.50" and 3.456 as "3.46".
        numberFormat.setMaximumFractionDigits(2);
        numberFormat.setMinimumFractionDigits(2);
        categoryNames = activity.getResources().getStringArray(R.array.costs_array);
    }


    @Override
    public final int getItemCount() {
        return costs.size();
    }


    @Override
    public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        CostViewHolder viewHolder = (CostViewHolder) holder;

        final CostItem costItem = costs.get(position);

        // data
        viewHolder.dateText.setText(costItem.getDateText());
        viewHolder.valueText.setText(numberFormat.format(costItem.getAmount())
                + unitHelper.currencySymbol);
        // Every title uses the same green colour, whatever the cost.
        viewHolder.titleText.setTextColor(activity.getResources().getColor(
                R.color.indicated_text_color_green));
        viewHolder.titleText.setText(costItem.getTitle());
        // The category index comes from getCostType. Values at or beyond the array length show the
        // last category name.
        if (costItem.getCostType() < categoryNames.length) {
            viewHolder.categoryText.setText(categoryNames[costItem.getCostType()]);
        } else {
            viewHolder.categoryText.setText(categoryNames[categoryNames.length - 1]);
        }


        // capture selected item in array list
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(activity, ActivityCost.class);
                i.putExtra("current_car_key", activity.currentCar);
                i.putExtra("current_item", costs.get(position).getId());

                // Started on the activity, so its onActivityResult receives code 57.
                activity.startActivityForResult(i, 57);
            }
        });
    }


    @NonNull
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cost_row, parent, false);

        return new CostViewHolder(activity, view);
    }



}
