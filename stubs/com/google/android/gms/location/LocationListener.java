// Stand-in for Google Play services (client API 8.x/9.x): receives fused location updates.
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
