/*
 * Ends a location-update stream with an error when its GoogleApiClient cannot connect, using the
 * text of the ConnectionResult as the exception message. Instances are made only through create,
 * each bound to one subscriber.
 */
package net.zalmevex.android.location;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

import net.zalmevex.android.util.SubscriberUtils;

import rx.Subscriber;

final class FusedLocationConnectionFailedListener implements GoogleApiClient.OnConnectionFailedListener {
    private final Subscriber subscriber;

    @Override
    public final void onConnectionFailed(ConnectionResult connectionResult) {
        SubscriberUtils.emitOnError(subscriber, new RuntimeException(String.valueOf(connectionResult)));
    }

    private FusedLocationConnectionFailedListener(Subscriber subscriber) {
        this.subscriber = subscriber;
    }

    public static GoogleApiClient.OnConnectionFailedListener create(Subscriber subscriber) {
        return new FusedLocationConnectionFailedListener(subscriber);
    }
}
