package com.obdelia.light;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.obdelia.light.model.CostItem;
import com.obdelia.light.model.RefuelingItem;

import java.util.ArrayList;

/**
 * The fullscreen chart: hosts a ChartFragment over the refuelings, costs and car that
 * ChartFragment sends in its intent extras.
 */
public class ChartActivity extends AppCompatActivity implements RefuelHost {

    private ArrayList<RefuelingItem> refuelItems;
    private ArrayList<CostItem> costItems;
    private CarItem carItem;
    private boolean testing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        refuelItems = extras.getParcelableArrayList("refuel_items");
        costItems = extras.getParcelableArrayList("cost_items");
        carItem = extras.getParcelable("car_item_key");
        testing = extras.getBoolean("testing_key");
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new ChartFragment()).commit();
        }
    }

    @Override
    public ArrayList<RefuelingItem> getRefuelings() {
        return refuelItems;
    }

    @Override
    public ArrayList<CostItem> getCosts() {
        return costItems;
    }

    @Override
    public CarItem getCar() {
        return carItem;
    }

    @Override
    public boolean isModified() {
        return testing;
    }

    @Override
    public boolean isEmpty() {
        return refuelItems.isEmpty() && costItems.isEmpty();
    }

    @Override
    public void refresh() {
    }
}
