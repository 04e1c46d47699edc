package net.zalmevex.android.location;

import android.app.Application;
import android.location.Location;

import rx.Single;

/**
 * LocationSource defines capability to provide single {@link Location} update.
 */
public interface LocationSource {

    /**
     * Emits the cached location, or an error when none is available.
     */
    Single<Location> lastKnownLocation(Application application);

    /**
     * Emits a cached location or, failing that, one freshly requested.
     */
    Single<Location> requestedLocation(Application application);
}
