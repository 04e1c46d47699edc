package net.zalmevex.android.location;

import android.location.Location;
import android.os.Bundle;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.j;

import net.zalmevex.android.util.SubscriberUtils;

import rx.h_2;

/**
 * Streams locations: the cached one first, if present, then every update delivered for the owner's
 * request.
 */
final class FusedLocationConnectionCallbacks implements GoogleApiClient.ConnectionCallbacks {
    final FusedLocationOnSubscribe owner;
    final h_2 subscriber;

    FusedLocationConnectionCallbacks(FusedLocationOnSubscribe fusedLocationOnSubscribe, h_2 subscriber) {

        owner = fusedLocationOnSubscribe;
        this.subscriber = subscriber;
    }

    @Override
    public final void onConnected(Bundle bundle) {

        Location lastLocation = j.b.a(owner.client);

        if (lastLocation != null) {
            SubscriberUtils.emitOnNext(subscriber, lastLocation);
        } else {
            // A missing last location is only logged, not an error, because the updates requested
            // below may still deliver.
            c.a.a_2.a("GoogleApiClientLocation")
                  .c("Got Last Location: null; isLocationAvailable: %s", j.b.b(owner.client)
                                                                                          .a());
        }

        // Unlike the one-shot callbacks, this never disconnects; only unsubscribing does.
        j.b.a(owner.client, owner.request, location -> {

            if (location != null) {
                c.a.a_2.a("GoogleApiClientLocation")
                      .a("Got location from fused api %s", location);
                SubscriberUtils.emitOnNext(subscriber, location);
            } else {
                // Null updates are logged and skipped, so the stream keeps running.
                c.a.a_2.a("GoogleApiClientLocation")
                      .c("Got location: null; isLocationAvailable: %s", j.b.b(owner.client)
                                                                                              .a());
            }
        });
    }

    @Override
    public final void onConnectionSuspended(int integer) {

        // Suspension ends the stream with an error carrying the cause code.
        SubscriberUtils.emitOnError(subscriber, new RuntimeException("Connection suspended: " + integer));
    }
}
