/*
 * Fetches the cached location for each subscriber through a new GoogleApiClient. It builds the
 * client with last-location callbacks, a failure listener and the LocationServices API, connects
 * it, and ties a disconnect to unsubscription. The result arrives later through
 * LastLocationConnectionCallbacks or LastLocationConnectionFailedListener.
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
final class LastLocationOnSubscribe implements Single.OnSubscribe {
    final GoogleLocationProvider owner;
    final Application application;
    GoogleApiClient client;

    LastLocationOnSubscribe(GoogleLocationProvider googleLocationProvider, Application application) {

        owner = googleLocationProvider;
        this.application = application;
    }

    @Override
    public final void call(Object integer) {

        SingleSubscriber subscriber = (SingleSubscriber) integer;

        // The holder carries the same provider and application; only its client is specific to
        // this subscription.
        LastLocationOnSubscribe holder = new LastLocationOnSubscribe(owner, application);
        // client must be assigned before connect, because onConnected reads holder.client.
        holder.client = new GoogleApiClient.Builder(application).addConnectionCallbacks(new LastLocationConnectionCallbacks(holder, subscriber))
                                                         .addOnConnectionFailedListener(LastLocationConnectionFailedListener
                                                                                                .create(subscriber))
                                                         .addApi(LocationServices.API)
                                                         .build();

        holder.client.connect();
        // This disconnect also runs if the subscriber leaves before the connection completes.
        subscriber.add(Subscriptions.create(new LastLocationUnsubscribe(holder)));
    }
}
