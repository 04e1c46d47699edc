package net.zalmevex.android.location;

import android.app.Application;
import android.location.Location;

import rx.Single;

/**
 * GoogleLocationProvider uses {@link GoogleApiClient} to load a single {@link Location}
 * by opening {@link GoogleApiClient} connection and requesting location.
 */
public final class GoogleLocationProvider implements LocationSource {

    @Override
    public final Single<Location> lastKnownLocation(Application application) {
        // Each subscription builds and connects its own GoogleApiClient; nothing connects until
        // then.
        return Single.create(new LastLocationOnSubscribe(this, application));
    }

    @Override
    public final Single<Location> requestedLocation(Application application) {
        // Falls back to requesting a fresh fix when no last location is cached.
        return Single.create(new LocationUpdatesOnSubscribe(this, application));
    }
}
