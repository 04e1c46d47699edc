/*
 * Feeds a continuous location stream once a GoogleApiClient connects. On connection it first
 * pushes the cached last location, if there is one, to the Subscriber, then registers a listener
 * that forwards each later update made under the owner's LocationRequest. Null locations are only
 * logged together with the current availability flag and do not end the stream. A suspended
 * connection ends the stream with an error that carries the suspension cause code.
 */
package net.zalmevex.android.location;

import android.location.Location;
import android.os.Bundle;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;

import net.zalmevex.android.util.SubscriberUtils;

import rx.Subscriber;
import timber.log.Timber;

final class FusedLocationConnectionCallbacks implements GoogleApiClient.ConnectionCallbacks {
    /**
     * Per-subscription holder whose client is assigned before connect is called, so owner.client
     * is already set when these callbacks run.
     */
    final FusedLocationOnSubscribe owner;
    final Subscriber subscriber;

    FusedLocationConnectionCallbacks(FusedLocationOnSubscribe fusedLocationOnSubscribe, Subscriber subscriber) {

        owner = fusedLocationOnSubscribe;
        this.subscriber = subscriber;
    }

    @Override
    public final void onConnected(Bundle bundle) {

        Location lastLocation = LocationServices.FusedLocationApi.getLastLocation(owner.client);

        if (lastLocation != null) {
            SubscriberUtils.emitOnNext(subscriber, lastLocation);
        } else {
            Timber.tag("GoogleApiClientLocation")
                  .w("Got Last Location: null; isLocationAvailable: %s", LocationServices.FusedLocationApi.getLocationAvailability(owner.client)
                                                                                          .isLocationAvailable());
        }

        // Nothing in this listener completes the stream; it ends only through
        // onConnectionSuspended, a connection failure or unsubscription.
        LocationServices.FusedLocationApi.requestLocationUpdates(owner.client, owner.request, location -> {

            if (location != null) {
                Timber.tag("GoogleApiClientLocation")
                      .d("Got location from fused api %s", location);
                SubscriberUtils.emitOnNext(subscriber, location);
            } else {
                Timber.tag("GoogleApiClientLocation")
                      .w("Got location: null; isLocationAvailable: %s", LocationServices.FusedLocationApi.getLocationAvailability(owner.client)
                                                                                              .isLocationAvailable());
            }
        });
    }

    @Override
    public final void onConnectionSuspended(int integer) {

        SubscriberUtils.emitOnError(subscriber, new RuntimeException("Connection suspended: " + integer));
    }
}
