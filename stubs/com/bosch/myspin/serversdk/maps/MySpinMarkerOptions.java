// Stand-in for the mySPIN map SDK's marker options (Bosch mySPIN server SDK, not served; the build
// names it com.bosch.myspin.serversdk.maps.k).
package com.bosch.myspin.serversdk.maps;

public final class MySpinMarkerOptions {

    MySpinLatLng position;
    String title;

    public MySpinMarkerOptions position(MySpinLatLng position) {
        this.position = position;
        return this;
    }

    public MySpinMarkerOptions title(String title) {
        this.title = title;
        return this;
    }
}
