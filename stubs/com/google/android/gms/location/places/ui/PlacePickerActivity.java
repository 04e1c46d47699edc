// Stand-in for Google Play services (client API 8.x/9.x): the place picker screen. It shows a map
// centred on the last known location; panning moves the pin at its centre, and "Select" returns the
// centre as the place (named by its coordinates, with an empty address and its coordinates as id).
package com.google.android.gms.location.places.ui;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Unlike the library's picker, there is no search and no list of nearby places; the only choice is
 * the map centre.
 */
public class PlacePickerActivity extends FragmentActivity {
    private SupportMapFragment mapFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        root.setId(View.generateViewId());
        Button select = new Button(this);
        select.setText("Select");
        select.setOnClickListener(v -> select());
        root.addView(select, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        setContentView(root);

        mapFragment = new SupportMapFragment();
        getSupportFragmentManager().beginTransaction().add(root.getId(), mapFragment).commitNow();
        select.bringToFront();

        GoogleApiClient client = new GoogleApiClient.Builder(this).addApi(LocationServices.API).build();
        client.blockingConnect(0, TimeUnit.SECONDS);
        final Location last = LocationServices.FusedLocationApi.getLastLocation(client);
        client.disconnect();
        mapFragment.getMapAsync(map -> {
            if (last != null) {
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(last.getLatitude(), last.getLongitude()), 17));
            }
            map.setOnCameraChangeListener(position -> {
                map.clear();
                map.addMarker(new MarkerOptions().position(position.target));
            });
        });
    }

    private void select() {
        LatLng target = mapFragment.getMap().getCameraPosition().target;
        // A centre at 1.5, -0.25 gives "1.500000,-0.250000" as both id and name, where the library
        // gives an opaque place id and the place's real name.
        String coordinates = String.format(Locale.US, "%.6f,%.6f", target.latitude, target.longitude);
        Intent result = new Intent()
                .putExtra(PlacePicker.EXTRA_ID, coordinates)
                .putExtra(PlacePicker.EXTRA_NAME, coordinates)
                .putExtra(PlacePicker.EXTRA_ADDRESS, "")
                .putExtra(PlacePicker.EXTRA_LATITUDE, target.latitude)
                .putExtra(PlacePicker.EXTRA_LONGITUDE, target.longitude);
        setResult(RESULT_OK, result);
        finish();
    }
}
