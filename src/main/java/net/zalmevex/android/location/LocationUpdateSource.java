package net.zalmevex.android.location;

import android.app.Application;
import android.location.Location;

import com.google.android.gms.location.LocationRequest;
import rx.Observable;

/**
 * LocationUpdateSource defines capability to provide multiple {@link Location} updates.
 */
public interface LocationUpdateSource {

    /**
     * Emits every location for the request until unsubscribed or failed.
     */
    Observable<Location> locationUpdates(LocationRequest locationRequest, Application application);
}
