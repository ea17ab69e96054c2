package com.obdelia.light;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

/**
 * Edits one car (extras "car_item_key" and "car_quantity"): its name, the odometer reading
 * before its first refueling and its algorithm. Save stores it with updateCar; "use this car"
 * also returns CAR_SELECTED so that it becomes the current car; remove deletes it with its tables.
 */
public class EditCarActivity extends AppCompatActivity {

    /** Result code of "use this car". */
    static final int CAR_SELECTED = RESULT_FIRST_USER;

    CarItem car;
    int carQuantity;
    private CarDatabase database;
    private EditText nameView;
    private EditText odometerView;
    private CarEditAlgoritm algorithmView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_car);
        car = getIntent().getParcelableExtra("car_item_key");
        carQuantity = getIntent().getIntExtra("car_quantity", 1);
        database = new CarDatabase(this);
        database.open();

        nameView = (EditText) findViewById(R.id.edit_car_name);
        nameView.setText(car.getDisplayName());
        odometerView = (EditText) findViewById(R.id.edit_car_odometer);
        odometerView.setText(String.valueOf((long) car.getInitialMileage()));
        algorithmView = (CarEditAlgoritm) findViewById(R.id.edit_car_algoritm);
        algorithmView.algorithmDialog.setAlgorithm(car.getAlgorithm());
        algorithmView.algorithmDialog.listener.onAlgorithmSelected(car.getAlgorithm());

        findViewById(R.id.edit_car_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save(RESULT_OK);
            }
        });
        findViewById(R.id.edit_car_select).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save(CAR_SELECTED);
            }
        });
        findViewById(R.id.edit_car_remove).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                remove();
            }
        });
    }

    @Override
    protected void onDestroy() {
        database.close();
        super.onDestroy();
    }

    private void save(int resultCode) {
        car.setDisplayName(nameView.getText().toString());
        try {
            car.setInitialMileage(Long.parseLong(odometerView.getText().toString()));
        } catch (NumberFormatException e) {
            // an empty field keeps the stored reading
        }
        car.setAlgorithm(algorithmView.algorithm);
        database.updateCar(car);
        setResult(resultCode, new Intent().putExtra("car_item_key", car));
        finish();
    }

    /** The last car's removal brings back the empty default car, as deleteCar does. */
    private void remove() {
        new AlertDialog.Builder(this)
                .setMessage(carQuantity > 1 ? R.string.edit_car_remove_text
                        : R.string.edit_car_remove_last_text)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        database.deleteCar(car);
                        setResult(RESULT_OK);
                        finish();
                    }
                })
                .setNegativeButton(R.string.no, null)
                .show();
    }
}
