package com.obdelia.light;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Shows the licence text the app ships; opened from the settings.
 */
public class LicenseInfo extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.license_info);
    }
}
