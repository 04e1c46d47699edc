// Stand-in for Google Play services (client API 8.x/9.x): entry to fused location and geofencing.
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

public class LocationServices {
    public static final Api<Api.ApiOptions.NoOptions> API = new Api<>("LocationServices.API");
    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocation();
    public static final GeofencingApi GeofencingApi = new Geofencing();

    private LocationServices() {
    }
}
