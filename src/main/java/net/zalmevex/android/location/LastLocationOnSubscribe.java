package net.zalmevex.android.location;

import android.app.Application;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;

import rx.Single;
import rx.SingleSubscriber;
import rx.subscriptions.Subscriptions;

/**
 * Creates one GoogleApiClient per subscription; the callbacks and the unsubscribe action reach it
 * through this object.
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

        // client must be assigned before connect, because the callbacks read owner.client once
        // connected.
        client = new GoogleApiClient.Builder(application).addConnectionCallbacks(new LastLocationConnectionCallbacks(this, subscriber))
                                                         .addOnConnectionFailedListener(LastLocationConnectionFailedListener
                                                                                                .create(subscriber))
                                                         .addApi(LocationServices.API)
                                                         .build();

        client.connect();
        // Unsubscribing disconnects the client, even if no connection callback has fired yet.
        subscriber.add(Subscriptions.create(new LastLocationUnsubscribe(this)));
    }
}
