// Stand-in for the mySPIN map SDK's camera update (Bosch mySPIN server SDK, not served): a move of
// the camera's centre or a change of its zoom, made by MySpinCameraUpdateFactory.
package com.bosch.myspin.serversdk.maps;

public final class MySpinCameraUpdate {

    final MySpinLatLng target;
    final float zoomBy;

    MySpinCameraUpdate(MySpinLatLng target, float zoomBy) {
        this.target = target;
        this.zoomBy = zoomBy;
    }
}
