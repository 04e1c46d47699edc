package net.zalmevex.android.location;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

import net.zalmevex.android.util.SubscriberUtils;

import rx.g_2;

/**
 * Reports a failed connection as an error carrying the ConnectionResult text; the client is not
 * disconnected here.
 */
final class LocationUpdatesConnectionFailedListener implements GoogleApiClient.OnConnectionFailedListener {
    private final g_2 subscriber;

    @Override
    public final void onConnectionFailed(ConnectionResult connectionResult) {
        SubscriberUtils.emitSingleError(subscriber, new RuntimeException(String.valueOf(connectionResult)));
    }

    private LocationUpdatesConnectionFailedListener(g_2 subscriber) {
        this.subscriber = subscriber;
    }

    /**
     * The constructor is private; each subscriber gets its own listener through this factory.
     */
    public static GoogleApiClient.OnConnectionFailedListener create(g_2 subscriber) {
        return new LocationUpdatesConnectionFailedListener(subscriber);
    }
}
