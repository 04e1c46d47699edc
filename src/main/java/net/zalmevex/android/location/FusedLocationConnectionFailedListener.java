package net.zalmevex.android.location;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

import net.zalmevex.android.util.SubscriberUtils;

import rx.h_2;

/**
 * Reports a failed connection as an error ending the stream, carrying the ConnectionResult text.
 */
final class FusedLocationConnectionFailedListener implements GoogleApiClient.OnConnectionFailedListener {
    private final h_2 subscriber;

    @Override
    public final void onConnectionFailed(ConnectionResult connectionResult) {
        SubscriberUtils.emitOnError(subscriber, new RuntimeException(String.valueOf(connectionResult)));
    }

    private FusedLocationConnectionFailedListener(h_2 subscriber) {
        this.subscriber = subscriber;
    }

    /**
     * The constructor is private; each subscriber gets its own listener through this factory.
     */
    public static GoogleApiClient.OnConnectionFailedListener create(h_2 subscriber) {
        return new FusedLocationConnectionFailedListener(subscriber);
    }
}
