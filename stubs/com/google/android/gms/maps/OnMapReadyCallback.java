// Stand-in for Google Play services (client API 8.x/9.x): told when a map is ready to use.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
