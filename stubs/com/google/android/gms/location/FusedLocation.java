// Stand-in for Google Play services (client API 8.x/9.x): the fused location provider over
// Android's LocationManager. Updates come from the enabled providers the request's priority
// allows, on the calling thread's looper (the main one when it has none).
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Unlike the library, this stub never checks that the client is connected, and every call reports
 * success at once; high accuracy and balanced power priority both use every enabled provider.
 */
final class FusedLocation implements FusedLocationProviderApi {
    private final Map<LocationListener, Registration> registrations = new HashMap<>();

    static LocationManager manager(Context context) {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /** The newest last known location of all providers, or null. */
    static Location lastKnown(LocationManager manager) {
        Location best = null;
        for (String provider : manager.getAllProviders()) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        return best;
    }

    /** The enabled providers that deliver locations of their own (not the passive one). */
    static List<String> activeProviders(LocationManager manager) {
        List<String> providers = new ArrayList<>(manager.getProviders(true));
        providers.remove(LocationManager.PASSIVE_PROVIDER);
        return providers;
    }

    @Override
    public Location getLastLocation(GoogleApiClient client) {
        return lastKnown(manager(client.getContext()));
    }

    @Override
    public LocationAvailability getLocationAvailability(GoogleApiClient client) {
        return new LocationAvailability(!activeProviders(manager(client.getContext())).isEmpty());
    }

    @Override
    public synchronized PendingResult<Status> requestLocationUpdates(GoogleApiClient client, LocationRequest request,
            LocationListener listener) {
        removeLocationUpdates(client, listener);
        LocationManager manager = manager(client.getContext());
        List<String> providers;
        if (request.priority == LocationRequest.PRIORITY_NO_POWER) {
            providers = new ArrayList<>();
            providers.add(LocationManager.PASSIVE_PROVIDER);
        } else {
            providers = activeProviders(manager);
            if (request.priority == LocationRequest.PRIORITY_LOW_POWER) {
                providers.retainAll(Collections.singleton(LocationManager.NETWORK_PROVIDER));
            }
        }
        // The library throws IllegalStateException when called on a thread without a looper; this
        // stub falls back to the main looper instead.
        Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
        Registration registration = new Registration(client, request, listener, manager);
        registrations.put(listener, registration);
        for (String provider : providers) {
            // Updates are asked for at the fastest interval; the request's own interval is never
            // passed on.
            manager.requestLocationUpdates(provider, request.fastestInterval, 0f, registration, looper);
        }
        return PendingResults.immediatePendingResult(new Status(0));
    }

    @Override
    public synchronized PendingResult<Status> removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        Registration registration = registrations.remove(listener);
        if (registration != null) {
            registration.manager.removeUpdates(registration);
        }
        return PendingResults.immediatePendingResult(new Status(0));
    }

    /** Feeds one app listener; it ends when its client disconnects, expires or has its updates. */
    private final class Registration implements android.location.LocationListener {
        final GoogleApiClient client;
        final LocationRequest request;
        final LocationListener listener;
        final LocationManager manager;
        int delivered;

        Registration(GoogleApiClient client, LocationRequest request, LocationListener listener, LocationManager manager) {
            this.client = client;
            this.request = request;
            this.listener = listener;
            this.manager = manager;
        }

        @Override
        public void onLocationChanged(Location location) {
            synchronized (FusedLocation.this) {
                if (registrations.get(listener) != this) {
                    return;
                }
                // Expiry is only checked when a location arrives, so a request past its end stays
                // registered until the next update.
                if (!client.isConnected() || SystemClock.elapsedRealtime() > request.expireAt) {
                    removeLocationUpdates(client, listener);
                    return;
                }
                if (++delivered >= request.numUpdates) {
                    removeLocationUpdates(client, listener);
                }
            }
            listener.onLocationChanged(location);
        }
    }
}
