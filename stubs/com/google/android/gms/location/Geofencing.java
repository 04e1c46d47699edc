// Stand-in for Google Play services (client API 8.x/9.x): geofencing over Android's
// LocationManager. Registered geofences are kept until removed or expired; while there are any,
// locations from the enabled providers are checked against them, and each entering or leaving is
// sent to the geofence's PendingIntent as an Intent that GeofencingEvent.fromIntent reads.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Unlike the library, this stub never sends dwell transitions, has no cap of 100 geofences per
 * app, reports success whatever the location settings, and checks geofences on each location
 * update from the main looper rather than on the library's own schedule.
 */
final class Geofencing implements GeofencingApi, android.location.LocationListener {
    private final List<Registered> geofences = new ArrayList<>();
    private Context context;
    private boolean listening;

    /** A registered geofence with its PendingIntent and whether the last location was inside. */
    private static final class Registered {
        final CircularGeofence geofence;
        final PendingIntent pendingIntent;
        final int initialTrigger;
        Boolean inside;

        Registered(CircularGeofence geofence, PendingIntent pendingIntent, int initialTrigger) {
            this.geofence = geofence;
            this.pendingIntent = pendingIntent;
            this.initialTrigger = initialTrigger;
        }
    }

    @Override
    public synchronized PendingResult<Status> addGeofences(GoogleApiClient client, GeofencingRequest request,
            PendingIntent pendingIntent) {
        Context application = client.getContext().getApplicationContext();
        if (context != application) {
            // Geofences of another run of the app (a previous test) went with it.
            geofences.clear();
            listening = false;
            context = application;
        }
        for (Geofence geofence : request.getGeofences()) {
            // A geofence with the request id of a registered one replaces it.
            remove(null, geofence.getRequestId());
            geofences.add(new Registered((CircularGeofence) geofence, pendingIntent, request.getInitialTrigger()));
        }
        LocationManager manager = FusedLocation.manager(context);
        if (!listening) {
            listening = true;
            for (String provider : FusedLocation.activeProviders(manager)) {
                manager.requestLocationUpdates(provider, 0L, 0f, this, Looper.getMainLooper());
            }
        }
        Location last = FusedLocation.lastKnown(manager);
        if (last != null) {
            onLocationChanged(last);
        }
        return PendingResults.immediatePendingResult(new Status(0));
    }

    @Override
    public synchronized PendingResult<Status> removeGeofences(GoogleApiClient client, PendingIntent pendingIntent) {
        remove(pendingIntent, null);
        return PendingResults.immediatePendingResult(new Status(0));
    }

    @Override
    public synchronized PendingResult<Status> removeGeofences(GoogleApiClient client, List<String> geofenceRequestIds) {
        for (String requestId : geofenceRequestIds) {
            remove(null, requestId);
        }
        return PendingResults.immediatePendingResult(new Status(0));
    }

    /** Removes the geofences of the PendingIntent or with the request id; stops listening when none are left. */
    private void remove(PendingIntent pendingIntent, String requestId) {
        for (Iterator<Registered> it = geofences.iterator(); it.hasNext(); ) {
            Registered registered = it.next();
            if (registered.pendingIntent.equals(pendingIntent) || registered.geofence.requestId.equals(requestId)) {
                it.remove();
            }
        }
        if (geofences.isEmpty() && listening) {
            listening = false;
            FusedLocation.manager(context).removeUpdates(this);
        }
    }

    @Override
    public synchronized void onLocationChanged(Location location) {
        long now = SystemClock.elapsedRealtime();
        // Transitions to send, by PendingIntent and then by transition type.
        Map<PendingIntent, Map<Integer, ArrayList<String>>> transitions = new LinkedHashMap<>();
        for (Iterator<Registered> it = geofences.iterator(); it.hasNext(); ) {
            Registered registered = it.next();
            CircularGeofence geofence = registered.geofence;
            // An expired geofence is dropped only when the next location arrives, not at its
            // expiry time.
            if (now > geofence.expireAt) {
                it.remove();
                continue;
            }
            float[] distance = new float[1];
            Location.distanceBetween(location.getLatitude(), location.getLongitude(), geofence.latitude,
                    geofence.longitude, distance);
            boolean inside = distance[0] <= geofence.radius;
            int transition = 0;
            if (registered.inside == null) {
                if (inside && (registered.initialTrigger & GeofencingRequest.INITIAL_TRIGGER_ENTER) != 0) {
                    transition = Geofence.GEOFENCE_TRANSITION_ENTER;
                } else if (!inside && (registered.initialTrigger & GeofencingRequest.INITIAL_TRIGGER_EXIT) != 0) {
                    transition = Geofence.GEOFENCE_TRANSITION_EXIT;
                }
            } else if (inside != registered.inside) {
                transition = inside ? Geofence.GEOFENCE_TRANSITION_ENTER : Geofence.GEOFENCE_TRANSITION_EXIT;
            }
            registered.inside = inside;
            if ((geofence.transitionTypes & transition) != 0) {
                Map<Integer, ArrayList<String>> byType = transitions.get(registered.pendingIntent);
                if (byType == null) {
                    byType = new LinkedHashMap<>();
                    transitions.put(registered.pendingIntent, byType);
                }
                ArrayList<String> requestIds = byType.get(transition);
                if (requestIds == null) {
                    requestIds = new ArrayList<>();
                    byType.put(transition, requestIds);
                }
                requestIds.add(geofence.requestId);
            }
        }
        for (Map.Entry<PendingIntent, Map<Integer, ArrayList<String>>> entry : transitions.entrySet()) {
            for (Map.Entry<Integer, ArrayList<String>> byType : entry.getValue().entrySet()) {
                Intent fillIn = new Intent();
                // The Intent carries only the transition and the request ids, while the library's
                // event also holds the triggering location.
                fillIn.putExtra(GeofencingEvent.EXTRA_TRANSITION, (int) byType.getKey());
                fillIn.putStringArrayListExtra(GeofencingEvent.EXTRA_REQUEST_IDS, byType.getValue());
                try {
                    entry.getKey().send(context, 0, fillIn);
                } catch (PendingIntent.CanceledException e) {
                    // A cancelled PendingIntent takes its geofences with it.
                    remove(entry.getKey(), null);
                    break;
                }
            }
        }
        if (geofences.isEmpty() && listening) {
            listening = false;
            FusedLocation.manager(context).removeUpdates(this);
        }
    }
}
