// Stand-in for the mySPIN map SDK's camera update factory (Bosch mySPIN server SDK, not served; the
// build names it com.bosch.myspin.serversdk.maps.b_2).
package com.bosch.myspin.serversdk.maps;

public final class MySpinCameraUpdateFactory {

    private MySpinCameraUpdateFactory() {
    }

    /** Centres the camera on the position, keeping the zoom. */
    public static MySpinCameraUpdate newLatLng(MySpinLatLng latLng) {
        return new MySpinCameraUpdate(latLng, 0f);
    }

    /** Zooms in one level, keeping the centre. */
    public static MySpinCameraUpdate zoomIn() {
        return new MySpinCameraUpdate(null, 1f);
    }
}
