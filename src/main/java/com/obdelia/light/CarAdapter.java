/*
 * Fills a RecyclerView with one row per car, showing the car's name, refuelling algorithm and
 * odometer, and opens the car editor when a row is tapped. onCreateViewHolder inflates a row and
 * wraps it in a CarViewHolder, and onBindViewHolder writes one car's data into it. The tap handler
 * starts EditCarActivity through the owning activity, so the result comes back to that activity.
 * The adapter keeps a reference to the caller's list, so getItemCount and binding read the same
 * list the activity passed in.
 */
package com.obdelia.light;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.text.NumberFormat;
import java.util.ArrayList;

public final class CarAdapter extends RecyclerView.Adapter {
    public static final class CarViewHolder extends RecyclerView.ViewHolder {
        private CarManagerActivity activity;
		TextView nameView;
        TextView algorithmView;
        TextView odometerView;
        public View itemView;

        public CarViewHolder(CarManagerActivity activity, final View root) {
            super(root);
            this.activity = activity;
            itemView = root;
            
            nameView = (TextView) root.findViewById(R.id.car_name);
            algorithmView = (TextView) root.findViewById(R.id.car_algoritm);
            odometerView = (TextView) root.findViewById(R.id.car_odometer);

            // The name colour is set once, when the holder is created, and not again on each bind.
            nameView.setTextColor(activity.getResources().getColor(R.color.indicated_text_color_green));
        }
    }

    ArrayList<CarItem> cars;
    CarManagerActivity activity;
    NumberFormat numberFormat = NumberFormat.getInstance();

    public CarAdapter(CarManagerActivity activity, ArrayList<CarItem> carList) {
        this.activity = activity;
        cars = carList;
        // Setting both limits to 2 makes every odometer show exactly two decimals in the default
        // locale, so 1234.5 becomes "1,234.50" in an English locale.
        numberFormat.setMaximumFractionDigits(2);
        numberFormat.setMinimumFractionDigits(2);
    }

    @Override
    public final int getItemCount() {
        return cars.size();
    }

    @Override
    public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever returns a CarViewHolder.
        CarViewHolder carHolder = (CarViewHolder)holder;


	
        final CarItem car = cars.get(position);
        
        carHolder.nameView.setText(car.getDisplayName());
        // Any algorithm other than reserve is shown as full.
        if (car.getAlgorithm() == Refueling.Algorithm.reserve ) {
        	carHolder.algorithmView.setText(R.string.radio_alg_reserve);
        } else {
        	carHolder.algorithmView.setText(R.string.radio_alg_full);
        }
        
        // The shown odometer is the initial mileage plus the distance traveled since then.
        float distance = car.getInitialMileage() + car.getTraveledDistance();
        
        carHolder.odometerView.setText(numberFormat.format(distance));

        carHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
			public void onClick(View v) {
            	Intent intent = new Intent(CarAdapter.this.activity, EditCarActivity.class);
				intent.putExtra("car_item_key",car);
				intent.putExtra("car_quantity",cars.size());    				
				// The result of the edit comes back to the activity's onActivityResult with
				// request code 5.
				activity.startActivityForResult(intent, 5);
            }
        });
    }

	@Override
    @NonNull
    public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.car_row, parent, false);
        return new CarViewHolder(activity, v);
    }
}
