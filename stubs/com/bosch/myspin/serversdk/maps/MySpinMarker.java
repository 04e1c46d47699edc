// Stand-in for the mySPIN map SDK's marker (Bosch mySPIN server SDK, not served; the build names it
// com.bosch.myspin.serversdk.maps.j): a marker the map keeps.
package com.bosch.myspin.serversdk.maps;

public final class MySpinMarker {

    private volatile MySpinLatLng position;
    private final String title;

    MySpinMarker(MySpinMarkerOptions options) {
        position = options.position;
        title = options.title;
    }

    public void setPosition(MySpinLatLng position) {
        this.position = position;
    }

    public MySpinLatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }
}
