// Stand-in for the mySPIN map SDK's map (Bosch mySPIN server SDK, not served; the build names it
// com.bosch.myspin.serversdk.maps.g). The real map draws through Google Maps JavaScript in a web
// view; this one keeps what the map shows: its markers and its camera (centre and zoom).
package com.bosch.myspin.serversdk.maps;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class MySpinMap {

    private final List<MySpinMarker> markers = Collections.synchronizedList(new ArrayList<MySpinMarker>());
    private volatile MySpinLatLng cameraTarget;
    private volatile float zoom = 15f;

    MySpinMap() {
    }

    public MySpinMarker addMarker(MySpinMarkerOptions options) {
        MySpinMarker marker = new MySpinMarker(options);
        markers.add(marker);
        return marker;
    }

    public void moveCamera(MySpinCameraUpdate update) {
        if (update.target != null) {
            cameraTarget = update.target;
        }
        zoom += update.zoomBy;
    }

    public List<MySpinMarker> getMarkers() {
        synchronized (markers) {
            return new ArrayList<>(markers);
        }
    }

    public MySpinLatLng getCameraTarget() {
        return cameraTarget;
    }

    public float getZoom() {
        return zoom;
    }
}
