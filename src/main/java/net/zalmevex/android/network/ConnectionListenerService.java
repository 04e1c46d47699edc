package net.zalmevex.android.network;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.a.b;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.a.a_2;
import com.google.android.gms.wearable.e;
import com.google.android.gms.wearable.f;
import com.google.android.gms.wearable.m;
import com.google.android.gms.wearable.n;
import com.google.android.gms.wearable.p;
import com.google.android.gms.wearable.q;

import java.util.Collections;
import java.util.Iterator;
import java.util.Set;

import net.zalmevex.android.ZalmevexContext;
import net.zalmevex.android.beta.R;

public class ConnectionListenerService extends q
        implements GoogleApiClient.ConnectionCallbacks {

    private static final String logTag = ConnectionListenerService.class.getSimpleName();
    private GoogleApiClient apiClient;
    private String capability;

    @Override
    public void onCreate() {
        super.onCreate();
        capability = getString(R.string.zalmevex_capability);
        apiClient = new GoogleApiClient.Builder(this).addApi(p.m).addConnectionCallbacks(this).build();
        Collections.emptyList();
        // Must run after apiClient is built, since connecting dereferences it.
        c();
        Log.d(logTag, "created");
    }

    @Override public final void a() {
        connectIfNeeded();
    }

    @Override public final void a(m messageEvent) {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.SEND");
        intent.putExtra("data_from_service", messageEvent.b());
        intent.putExtra("path_from_service", messageEvent.a());
        b.a(this).a(intent);
    }

    @Override public final void a(f dataEvents) {
        Log.d(logTag, "onDataChanged");
        for(Iterator it = dataEvents.iterator(); it.hasNext(); ) {
            e event = (e)it.next();
            Intent intent = new Intent();
            intent.setAction("android.intent.action.SEND");
            intent.putExtra("received_data_from_host", event.a().a());
            b.a(this).a(intent);
        }
    }

    @Override public final void b() {
        connectIfNeeded();
    }

    @Override public final void c() {
        if(!connectIfNeeded())
            Log.d(logTag, "not connected");
    }

    /**
     * Returns true only when this call has just started a connection. If already connected it
     * fetches capabilities at once and returns false; if a connection is in progress it does
     * nothing, and onConnected runs the fetch later.
     */
    private boolean connectIfNeeded() {
        if(apiClient.isConnected()) {
            Log.d(logTag, "client connected");
            fetchCapabilities();
        } else if(!apiClient.isConnecting()) {
            Log.d(logTag, "client connecting..");
            apiClient.connect();
            return true;
        }
        return false;
    }

    /**
     * The result arrives later through the callback; a failed status is only logged and nothing is
     * retried here.
     */
    private void fetchCapabilities() {
        p.b.a(apiClient, capability)
                .setResultCallback(new ResultCallback() {
                    @Override public final void onResult(Result result) {
                        a_2 capabilityResult = (a_2)result;
                        // On failure nothing is dequeued, so pending intents wait for a later
                        // fetch.
                        if(capabilityResult.getStatus().isSuccess()) {
                            com.google.android.gms.wearable.b capability = capabilityResult.a();
                            Set<n> nodes = capability.b();
                            if(nodes.isEmpty()) {
                                Log.d(logTag, "updateZalmevexCapability() no nodes!");
                            } else {
                                Log.d(logTag, "updateZalmevexCapability() nodes:" + nodes.size());
                                for(n node : nodes) {
                                    if(node.b()) {
                                        Log.d(logTag, "updateZalmevexCapability() node id:" + node.a());
                                        // Start one queued service intent for each matching node.
                                        synchronized(ZalmevexContext.pendingServiceIntents) {
                                            // The emptiness check and the removal share one lock,
                                            // so no other thread holding it can take the last
                                            // intent in between; once the queue is drained,
                                            // further matching nodes start nothing.
                                            if(!ZalmevexContext.pendingServiceIntents.isEmpty())
                                                startService(ZalmevexContext.pendingServiceIntents.remove());
                                        }
                                    }
                                }

                            }
                        } else {
                            Log.e(logTag, "setOrUpdateConnectionMessage() Failed to get capabilities, status: " +
                                    capabilityResult.getStatus().getStatusMessage());
                        }
                    }
                });
    }

    /**
     * Fires once a connect() started by connectIfNeeded completes, because this service is
     * registered as the client's connection callback.
     */
    @Override public void onConnected(final Bundle bundle) {
        fetchCapabilities();
    }

    @Override public void onConnectionSuspended(int i) {
    }

    @Override public void onDestroy() {
        // Only disconnects a client that is connected or still connecting, before the service
        // itself is torn down.
        if(apiClient.isConnected() || apiClient.isConnecting())
            apiClient.disconnect();
        super.onDestroy();
    }
}
