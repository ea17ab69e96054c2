package com.obdelia.light;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.ArrayList;

/**
 * Lists the cars with CarAdapter and adds new ones; a row opens EditCarActivity (request 5).
 * Its result holds, under "current_car_key", the index of the chosen car (or of the current one,
 * while it exists) in the order ActivityMain.loadCar reads the cars.
 */
public class CarManagerActivity extends AppCompatActivity {

    ArrayList<CarItem> cars = new ArrayList<>();
    private CarDatabase database;
    private CarAdapter adapter;
    private long selectedId = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.car_manager);
        setTitle(R.string.menu_cars);
        CarItem current = getIntent().getParcelableExtra(ActivityMain.CURRENT_CAR_KEY);
        if (current != null) {
            selectedId = current.getId();
        }
        database = new CarDatabase(this);
        database.open();

        adapter = new CarAdapter(this, cars);
        RecyclerView list = (RecyclerView) findViewById(R.id.car_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);
        loadCars();

        findViewById(R.id.car_add_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Long id = database.addCar(new CarItem(CarManagerActivity.this));
                loadCars();
                for (CarItem car : cars) {
                    if (car.getId().equals(id)) {
                        Intent intent = new Intent(CarManagerActivity.this, EditCarActivity.class);
                        intent.putExtra("car_item_key", car);
                        intent.putExtra("car_quantity", cars.size());
                        startActivityForResult(intent, 5);
                    }
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != 5) {
            return;
        }
        if (resultCode == EditCarActivity.CAR_SELECTED) {
            selectedId = ((CarItem) data.getParcelableExtra("car_item_key")).getId();
        }
        loadCars();
        if (resultCode == EditCarActivity.CAR_SELECTED) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        database.close();
        super.onDestroy();
    }

    /** Reads the cars as ActivityMain.loadCar does and sets the result to the selected one. */
    final void loadCars() {
        ActivityMain.readCars(database, cars);
        adapter.notifyDataSetChanged();

        Intent result = new Intent();
        for (int i = 0; i < cars.size(); i++) {
            if (cars.get(i).getId() == selectedId) {
                result.putExtra(ActivityMain.CURRENT_CAR_KEY, i);
            }
        }
        setResult(RESULT_OK, result);
    }
}
