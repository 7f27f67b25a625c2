package com.welnonor.incdirectory.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * Shows a locale on the map: the extras lokalName, lat and lon go to the device's map app as a
 * geo: address, and this screen closes.
 */
public class MapActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle b = getIntent().getExtras();
        String position = b.getString("lat") + "," + b.getString("lon");
        Uri uri = Uri.parse("geo:" + position + "?q=" + position + "(" + Uri.encode(b.getString("lokalName")) + ")");
        startActivity(new Intent(Intent.ACTION_VIEW, uri));
        finish();
    }
}
