package net.zalmevex.android.location;

import android.app.Application;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.j;

import rx.Single;
import rx.g_2;

/**
 * Creates one GoogleApiClient per subscription; the callbacks and the unsubscribe action reach it
 * through this object.
 */
final class LocationUpdatesOnSubscribe implements Single.a_2 {
    final GoogleLocationProvider owner;
    final Application application;
    GoogleApiClient client;

    LocationUpdatesOnSubscribe(GoogleLocationProvider googleLocationProvider, Application application) {

        owner = googleLocationProvider;
        this.application = application;
    }

    @Override
    public final void call(Object integer) {

        g_2 subscriber = (g_2) integer;

        // client must be assigned before connect, because the callbacks read owner.client once
        // connected.
        client = new GoogleApiClient.Builder(application).addConnectionCallbacks(new LocationUpdatesConnectionCallbacks(this, subscriber))
                                                         .addOnConnectionFailedListener(LocationUpdatesConnectionFailedListener
                                                                                                .create(subscriber))
                                                         .addApi(j.a)
                                                         .build();

        client.connect();
        // Unsubscribing disconnects the client, even while an update request is still pending.
        subscriber.a(rx.i.e.a(new LocationUpdatesUnsubscribe(this)));
    }
}
