// Stand-in for Google Play services (client API 8.x/9.x): a place chosen in the place picker.
package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLng;

public interface Place {
    String getId();

    CharSequence getAddress();

    CharSequence getName();

    LatLng getLatLng();
}
