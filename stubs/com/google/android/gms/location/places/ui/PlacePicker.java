// Stand-in for Google Play services (client API 8.x/9.x): the place picker. IntentBuilder opens the
// stand-in's PlacePickerActivity; the chosen place comes back in the result Intent's extras.
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.maps.model.LatLng;

public class PlacePicker {
    static final String EXTRA_ID = "com.google.android.gms.location.places.ui.place_id";
    static final String EXTRA_NAME = "com.google.android.gms.location.places.ui.place_name";
    static final String EXTRA_ADDRESS = "com.google.android.gms.location.places.ui.place_address";
    static final String EXTRA_LATITUDE = "com.google.android.gms.location.places.ui.place_latitude";
    static final String EXTRA_LONGITUDE = "com.google.android.gms.location.places.ui.place_longitude";

    /** The place in a result Intent of the picker, or null when it holds none. */
    public static Place getPlace(Intent intent, Context context) {
        if (intent == null || !intent.hasExtra(EXTRA_ID)) {
            return null;
        }
        final String id = intent.getStringExtra(EXTRA_ID);
        final String name = intent.getStringExtra(EXTRA_NAME);
        final String address = intent.getStringExtra(EXTRA_ADDRESS);
        final LatLng latLng = new LatLng(intent.getDoubleExtra(EXTRA_LATITUDE, 0), intent.getDoubleExtra(EXTRA_LONGITUDE, 0));
        return new Place() {
            @Override
            public String getId() {
                return id;
            }

            @Override
            public CharSequence getAddress() {
                return address;
            }

            @Override
            public CharSequence getName() {
                return name;
            }

            @Override
            public LatLng getLatLng() {
                return latLng;
            }
        };
    }

    public static class IntentBuilder {
        public IntentBuilder() {
        }

        public Intent build(Activity activity)
                throws GooglePlayServicesRepairableException, GooglePlayServicesNotAvailableException {
            // Always opens this stub's picker activity and never throws the declared exceptions,
            // which the library throws when Play services is missing or needs repair.
            return new Intent(activity, PlacePickerActivity.class);
        }
    }
}
