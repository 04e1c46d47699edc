/*
 * Resolves a Single with one location once a GoogleApiClient connects, preferring the cached last
 * location and otherwise asking for a single high-accuracy fix. The client is disconnected after
 * the value or error in both branches. A suspended connection fails the Single with its cause
 * code.
 */
package net.zalmevex.android.location;

import android.location.Location;
import android.os.Bundle;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import java.util.concurrent.TimeUnit;

import net.zalmevex.android.util.SubscriberUtils;

import rx.SingleSubscriber;

final class LocationUpdatesConnectionCallbacks implements GoogleApiClient.ConnectionCallbacks {
    final LocationUpdatesOnSubscribe owner;
    final SingleSubscriber subscriber;

    LocationUpdatesConnectionCallbacks(LocationUpdatesOnSubscribe locationUpdatesOnSubscribe, SingleSubscriber subscriber) {

        owner = locationUpdatesOnSubscribe;
        this.subscriber = subscriber;
    }

    @Override
    public final void onConnected(Bundle bundle) {

        Location location = LocationServices.FusedLocationApi.getLastLocation(owner.client);

        if (location == null) {
            // No last location, so request a fresh one using one second timing values
            long interval = TimeUnit.SECONDS.toMillis(1);
            // setNumUpdates(1) limits the request to one delivery, so the listener below handles a
            // single location; interval and fastest interval are both 1000 ms, from
            // TimeUnit.SECONDS.toMillis(1).
            LocationRequest locationRequest = new LocationRequest().setNumUpdates(1)
                                                                   .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                                                                   .setInterval(interval)
                                                                   .setFastestInterval(interval);

            LocationServices.FusedLocationApi.requestLocationUpdates(owner.client, locationRequest, requestedLocation -> {

                // A null fix fails the Single, and the message includes the availability flag read
                // from the same client.
                if (requestedLocation != null) {
                    SubscriberUtils.emitSingleValue(subscriber, requestedLocation);
                } else {
                    SubscriberUtils.emitSingleError(subscriber, new RuntimeException("Requested location is still null; " +
                                                                                     "isLocationAvailable: " +
                                                                                     LocationServices.FusedLocationApi.getLocationAvailability(owner.client)
                                                                                        .isLocationAvailable()));
                }

                // Disconnecting inside the listener, after emitting, closes the client once the
                // single fix has been handled, whichever way it went.
                owner.client.disconnect();
            });
        } else {
            // The cached fix is returned at once and no update request is made.
            SubscriberUtils.emitSingleValue(subscriber, location);
            owner.client.disconnect();
        }
    }

    @Override
    public final void onConnectionSuspended(int integer) {

        SubscriberUtils.emitSingleError(subscriber, new RuntimeException("Connection suspended: " + integer));
    }
}
