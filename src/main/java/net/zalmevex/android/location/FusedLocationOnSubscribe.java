/*
 * Starts a location-update stream for each subscriber. It builds a GoogleApiClient with connection
 * callbacks, a failure listener and the LocationServices API, connects it, and registers a
 * disconnect for unsubscription. The callbacks then emit locations, while the failure listener and
 * suspension emit errors.
 */
package net.zalmevex.android.location;

import android.app.Application;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import rx.Observable;
import rx.Subscriber;
import rx.subscriptions.Subscriptions;

/**
 * Creates one GoogleApiClient per subscription; the callbacks and the unsubscribe action reach it
 * and the request through a separate instance of this class made for that subscription.
 */
final class FusedLocationOnSubscribe implements Observable.OnSubscribe {
    final FusedLocationProvider owner;
    final Application application;
    GoogleApiClient client;
    final LocationRequest request;

    FusedLocationOnSubscribe(FusedLocationProvider fusedLocationProvider, Application application, LocationRequest locationRequest) {

        owner = fusedLocationProvider;
        this.application = application;
        request = locationRequest;
    }

    @Override
    public final void call(Object integer) {

        Subscriber subscriber = (Subscriber) integer;
        // The copy carries the provider, application and request unchanged; only its client field
        // differs from the instance handed to Observable.create.
        FusedLocationOnSubscribe target = new FusedLocationOnSubscribe(owner, application, request);

        // client must be assigned before connect, because onConnected reads target.client.
        target.client = new GoogleApiClient.Builder(application).addConnectionCallbacks(new FusedLocationConnectionCallbacks(target, subscriber))
                                                         .addOnConnectionFailedListener(FusedLocationConnectionFailedListener
                                                                                               .create(subscriber))
                                                         .addApi(LocationServices.API)
                                                         .build();

        target.client.connect();
        // Registering the disconnect on the subscriber means unsubscribing closes the client even
        // while updates are still arriving.
        subscriber.add(Subscriptions.create(new FusedLocationUnsubscribe(target)));
    }
}
