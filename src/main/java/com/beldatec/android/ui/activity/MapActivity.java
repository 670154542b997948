/*
 * Opens prefilled from values other code left in static fields and lets the user edit the address
 * and coordinates. On sure it checks them and finishes with RESULT_OK and three extras; leaving
 * any other way ends without a result.
 */
package com.beldatec.android.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.beldatec.R;
import com.beldatec.android.data.AppHelper;
import com.beldatec.android.util.CommonUtils;
import com.beldatec.android.util.LocationHelper;

/**
 * Picks the address of a task or free listing: the last located address and position are filled
 * in, the user may change them, and sure returns "address", "latitude" and "longitude".
 */
public class MapActivity extends BaseActivity {

    private EditText addressEt;
    private EditText latitudeEt;
    private EditText longitudeEt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);

        addressEt = (EditText) findViewById(R.id.map_address_et);
        latitudeEt = (EditText) findViewById(R.id.map_latitude_et);
        longitudeEt = (EditText) findViewById(R.id.map_longitude_et);

        // Filled only when AppHelper.appLabel has text; otherwise the field starts empty.
        if (!TextUtils.isEmpty(AppHelper.appLabel)) {
            addressEt.setText(AppHelper.appLabel);
        }
        // Without a last location, both coordinate fields start empty, which sure turns into 0.
        if (LocationHelper.lastLocation != null) {
            latitudeEt.setText(String.valueOf(LocationHelper.lastLocation.getLatitude()));
            longitudeEt.setText(String.valueOf(LocationHelper.lastLocation.getLongitude()));
        }

        findViewById(R.id.map_sure_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sure();
            }
        });
    }

    /**
     * Example: address "A" with latitude "31.2" and an empty longitude returns 31.2 and 0.
     * Latitude "abc" shows the toast and the screen stays open. The address is checked first, so
     * an empty one stops before any number is read.
     */
    private void sure() {
        String address = addressEt.getText().toString().trim();
        if (TextUtils.isEmpty(address)) {
            CommonUtils.showToast(this, "请输入地址");
            return;
        }
        double latitude, longitude;
        try {
            // An empty field stays 0, the value the callers use for an unknown position.
            latitude = toDouble(latitudeEt.getText().toString().trim());
            longitude = toDouble(longitudeEt.getText().toString().trim());
        } catch (NumberFormatException e) {
            CommonUtils.showToast(this, "请输入正确的经纬度");
            return;
        }

        Intent intent = new Intent();
        intent.putExtra("address", address);
        // Stored as double extras, so the caller reads them with getDoubleExtra.
        intent.putExtra("latitude", latitude);
        intent.putExtra("longitude", longitude);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Double.parseDouble also accepts forms such as "1e2" or a leading "+", so these pass too.
     */
    private double toDouble(String text) {
        return TextUtils.isEmpty(text) ? 0 : Double.parseDouble(text);
    }
}
