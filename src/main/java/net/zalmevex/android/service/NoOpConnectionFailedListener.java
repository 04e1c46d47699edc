/*
 * Supplies one shared GoogleApiClient connection-failure listener that ignores every failure, for
 * callers that must register such a listener but take no action when connecting fails.
 */
package net.zalmevex.android.service;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

final class NoOpConnectionFailedListener implements GoogleApiClient.OnConnectionFailedListener {

    private static final NoOpConnectionFailedListener INSTANCE = new NoOpConnectionFailedListener();

    private NoOpConnectionFailedListener() {}

    public static GoogleApiClient.OnConnectionFailedListener getInstance() {
        return INSTANCE;
    }

    @Override
    public void onConnectionFailed(final ConnectionResult connectionResult) {}
}
