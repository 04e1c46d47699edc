/*
 * Answers a one-shot request for the cached location once a GoogleApiClient connects. A non-null
 * last location succeeds the Single; a null one fails it, with the current availability flag in
 * the message. In both cases the client is disconnected right after, so the connection does not
 * outlive the answer. A suspended connection fails the Single with its cause code.
 */
package net.zalmevex.android.location;

import android.location.Location;
import android.os.Bundle;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;

import net.zalmevex.android.util.SubscriberUtils;

import rx.SingleSubscriber;

final class LastLocationConnectionCallbacks implements GoogleApiClient.ConnectionCallbacks {
    final LastLocationOnSubscribe owner;
    final SingleSubscriber subscriber;

    LastLocationConnectionCallbacks(LastLocationOnSubscribe lastLocationOnSubscribe, SingleSubscriber subscriber) {

        owner = lastLocationOnSubscribe;
        this.subscriber = subscriber;
    }

    @Override
    public final void onConnected(Bundle bundle) {

        Location location = LocationServices.FusedLocationApi.getLastLocation(owner.client);

        if (location != null) {
            SubscriberUtils.emitSingleValue(subscriber, location);
        } else {
            SubscriberUtils.emitSingleError(subscriber,
                    new RuntimeException("Null last location; isLocationAvailable: " + LocationServices.FusedLocationApi.getLocationAvailability(owner.client)
                            .isLocationAvailable()));
        }

        // Runs after emitting, so the subscriber already holds its result or error when the
        // connection closes.
        owner.client.disconnect();
    }

    @Override
    public final void onConnectionSuspended(int integer) {

        SubscriberUtils.emitSingleError(subscriber, new RuntimeException("Connection suspended: " + integer));
    }
}
