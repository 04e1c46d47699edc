/*
 * Obtains one location for each subscriber through a new GoogleApiClient. It builds the client
 * with callbacks that fall back from the cached location to a fresh request, adds a failure
 * listener and the LocationServices API, connects it, and ties a disconnect to unsubscription. The
 * value or error arrives later through LocationUpdatesConnectionCallbacks or
 * LocationUpdatesConnectionFailedListener.
 */
package net.zalmevex.android.location;

import android.app.Application;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;

import rx.Single;
import rx.SingleSubscriber;
import rx.subscriptions.Subscriptions;

/**
 * Creates one GoogleApiClient per subscription; the callbacks and the unsubscribe action reach it
 * through a separate instance of this class made for that subscription.
 */
final class LocationUpdatesOnSubscribe implements Single.OnSubscribe {
    final GoogleLocationProvider owner;
    final Application application;
    GoogleApiClient client;

    LocationUpdatesOnSubscribe(GoogleLocationProvider googleLocationProvider, Application application) {

        owner = googleLocationProvider;
        this.application = application;
    }

    @Override
    public final void call(Object integer) {

        SingleSubscriber subscriber = (SingleSubscriber) integer;

        // The state copy carries the same provider and application; only its client is specific to
        // this subscription.
        LocationUpdatesOnSubscribe state = new LocationUpdatesOnSubscribe(owner, application);
        // client must be assigned before connect, because onConnected and the update listener read
        // state.client.
        state.client = new GoogleApiClient.Builder(application).addConnectionCallbacks(new LocationUpdatesConnectionCallbacks(state, subscriber))
                                                         .addOnConnectionFailedListener(LocationUpdatesConnectionFailedListener
                                                                                                .create(subscriber))
                                                         .addApi(LocationServices.API)
                                                         .build();

        state.client.connect();
        // This disconnect also runs if the subscriber leaves before the connection completes or
        // before the fresh fix arrives.
        subscriber.add(Subscriptions.create(new LocationUpdatesUnsubscribe(state)));
    }
}
