// Stand-in for the mySPIN map SDK's coordinate (Bosch mySPIN server SDK, not served; the build
// names it com.bosch.myspin.serversdk.maps.e).
package com.bosch.myspin.serversdk.maps;

public final class MySpinLatLng {

    public final double latitude;
    public final double longitude;

    public MySpinLatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public String toString() {
        return "lat/lng: (" + latitude + "," + longitude + ")";
    }
}
