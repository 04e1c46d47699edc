/*
 * Keeps the Play services geofence set in step with the zone list. areGeofencesActive and
 * updateGeofences build the same service PendingIntent, with request code 0 and the same
 * component, so that intent's existence serves as the registered flag. updateGeofences cancels it
 * whenever nothing ends up registered, while areGeofencesActive only looks it up and never creates
 * one.
 */
package net.zalmevex.android.geo;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;

import java.util.ArrayList;
import java.util.List;

import net.zalmevex.android.model.ZoneModel;
import net.zalmevex.android.service.ReceiveTransitionsIntentService;
import timber.log.Timber;

/**
 * Registers one geofence per zone (request id = zone id) with Play services; their transitions go
 * to ReceiveTransitionsIntentService. Call from a worker thread with a connected client.
 */
public final class GeofenceManager {
    private final Context context;
    public final GoogleApiClient googleApiClient;

    public GeofenceManager(Context context, GoogleApiClient googleApiClient) {
        this.context = context;
        this.googleApiClient = googleApiClient;
    }

    /**
     * True while geofences are registered, i.e. their PendingIntent exists.
     */
    public static boolean areGeofencesActive(Context context) {
        return pendingIntent(context, PendingIntent.FLAG_NO_CREATE) != null;
    }

    private static PendingIntent pendingIntent(Context context, int flags) {
        Intent intent = new Intent(context, ReceiveTransitionsIntentService.class);
        return PendingIntent.getService(context, 0, intent, flags);
    }

    /**
     * Replaces all registered geofences by those of zones with location data.
     */
    public void updateGeofences(List<ZoneModel> zones) {
        PendingIntent pendingIntent = pendingIntent(context, PendingIntent.FLAG_UPDATE_CURRENT);
        // await blocks until the removal finishes, so the old fences are gone before new ones are
        // added; this blocking is why a worker thread is required.
        LocationServices.GeofencingApi.removeGeofences(googleApiClient, pendingIntent).await();
        List<Geofence> geofences = new ArrayList<>();
        for (ZoneModel zone : zones) {
            // Zones without location data are skipped; for example three zones with one lacking
            // coordinates give two fences.
            if (zone.hasLocationData()) {
                geofences.add(new Geofence.Builder()
                        .setRequestId(zone.getId())
                        .setCircularRegion(zone.getLatitude(), zone.getLongitude(), zone.getRadius())
                        .setExpirationDuration(Geofence.NEVER_EXPIRE)
                        .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT)
                        .build());
            }
        }
        // With no fence to add, cancelling the intent makes areGeofencesActive report false
        // afterwards.
        if (geofences.isEmpty()) {
            pendingIntent.cancel();
            Timber.tag("GeofenceManager").i("No zones, geofences removed");
            return;
        }
        GeofencingRequest request = new GeofencingRequest.Builder().addGeofences(geofences).build();
        Status status = LocationServices.GeofencingApi.addGeofences(googleApiClient, request, pendingIntent).await();
        // A failed add also cancels the intent, so a registration that did not take is not
        // reported as active.
        if (!status.isSuccess()) {
            pendingIntent.cancel();
        }
        // Logs how many fences were attempted and whether the add succeeded.
        Timber.tag("GeofenceManager").i("%d geofences added: %s", geofences.size(), status.isSuccess());
    }
}
