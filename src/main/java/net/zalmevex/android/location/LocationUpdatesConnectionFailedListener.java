/*
 * Fails a requested-location Single when its GoogleApiClient cannot connect, using the text of the
 * ConnectionResult as the error message. Instances are made only through create, each bound to one
 * subscriber.
 */
package net.zalmevex.android.location;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

import net.zalmevex.android.util.SubscriberUtils;

import rx.SingleSubscriber;

final class LocationUpdatesConnectionFailedListener implements GoogleApiClient.OnConnectionFailedListener {
    private final SingleSubscriber subscriber;

    @Override
    public final void onConnectionFailed(ConnectionResult connectionResult) {
        SubscriberUtils.emitSingleError(subscriber, new RuntimeException(String.valueOf(connectionResult)));
    }

    private LocationUpdatesConnectionFailedListener(SingleSubscriber subscriber) {
        this.subscriber = subscriber;
    }

    public static GoogleApiClient.OnConnectionFailedListener create(SingleSubscriber subscriber) {
        return new LocationUpdatesConnectionFailedListener(subscriber);
    }
}
