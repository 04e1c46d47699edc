package net.zalmevex.android.location;

import android.app.Application;
import android.location.Location;

import com.google.android.gms.location.LocationRequest;
import rx.Observable;

/**
 * FusedLocationProvider uses {@link GoogleApiClient} to load {@link Location} updates
 * by opening {@link GoogleApiClient} connection and requesting location.
 */
public final class FusedLocationProvider implements LocationUpdateSource {

    @Override
    public final Observable<Location> locationUpdates(LocationRequest locationRequest, Application application) {
        // Each subscription connects its own client and streams locations for the given request
        // until unsubscribed.
        return Observable.create(new FusedLocationOnSubscribe(this, application,
                locationRequest));
    }
}
