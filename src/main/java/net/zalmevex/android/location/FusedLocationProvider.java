package net.zalmevex.android.location;

import android.app.Application;
import android.location.Location;

import com.google.android.gms.location.LocationRequest;

/**
 * FusedLocationProvider uses {@link GoogleApiClient} to load {@link Location} updates
 * by opening {@link GoogleApiClient} connection and requesting location.
 */
public final class FusedLocationProvider implements LocationUpdateSource {

    @Override
    public final rx.c_2<Location> locationUpdates(LocationRequest locationRequest, Application application) {
        // Each subscription connects its own client and streams locations for the given request
        // until unsubscribed.
        return rx.c_2.a(new FusedLocationOnSubscribe(this, application,
                locationRequest));
    }
}
