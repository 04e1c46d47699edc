/*
 * Relays Wearable Data Layer traffic to the app and starts queued service intents once a phone or
 * watch offering the app's capability is reachable. The Google API client is created in onCreate.
 * Peer changes, connected-node changes and connection callbacks all lead through connectIfNeeded
 * to fetchCapabilities, which asynchronously lists reachable capable nodes. It drains the queue
 * shared through ZalmevexContext, one intent per nearby node. Incoming messages and data events
 * are re-sent as local broadcasts with the SEND action.
 */
package net.zalmevex.android.network;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.CapabilityApi;
import com.google.android.gms.wearable.CapabilityInfo;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.Wearable;
import com.google.android.gms.wearable.WearableListenerService;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import net.zalmevex.android.ZalmevexContext;
import net.zalmevex.android.beta.R;

public class ConnectionListenerService extends WearableListenerService
        implements GoogleApiClient.ConnectionCallbacks {

    private static final String logTag = ConnectionListenerService.class.getSimpleName();
    private GoogleApiClient apiClient;
    private String capability;

    @Override
    public void onCreate() {
        super.onCreate();
        // The capability name comes from a string resource and must match what the peer app
        // advertises, or no nodes are ever found.
        capability = getString(R.string.zalmevex_capability);
        apiClient = new GoogleApiClient.Builder(this).addApi(Wearable.API).addConnectionCallbacks(this).build();
        // The empty list is never read; this call only triggers the first connection attempt, so
        // capabilities get fetched soon after creation.
        onConnectedNodes(Collections.<Node>emptyList());
        Log.d(logTag, "created");
    }

    @Override public final void onPeerConnected(Node peer) {
        connectIfNeeded();
    }

    @Override public final void onMessageReceived(MessageEvent messageEvent) {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.SEND");
        // Receivers tell message events from data events by extra keys, since both use the same
        // SEND action: messages carry raw bytes and path, data changes carry a URI.
        intent.putExtra("data_from_service", messageEvent.getData());
        intent.putExtra("path_from_service", messageEvent.getPath());
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override public final void onDataChanged(DataEventBuffer dataEvents) {
        Log.d(logTag, "onDataChanged");
        // Each data event yields its own broadcast carrying only the item's URI, not its contents.
        for(Iterator it = dataEvents.iterator(); it.hasNext(); ) {
            DataEvent event = (DataEvent)it.next();
            Intent intent = new Intent();
            intent.setAction("android.intent.action.SEND");
            intent.putExtra("received_data_from_host", event.getDataItem().getUri());
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
    }

    @Override public final void onPeerDisconnected(Node peer) {
        connectIfNeeded();
    }

    @Override public final void onConnectedNodes(List<Node> connectedNodes) {
        if(!connectIfNeeded())
            Log.d(logTag, "not connected");
    }

    /**
     * Returns true only when this call started a new connection; an already connected client
     * fetches at once and returns false, and a client still connecting does nothing, leaving
     * onConnected to fetch.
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

    private void fetchCapabilities() {
        // FILTER_REACHABLE limits the answer to nodes currently reachable; the result arrives
        // later in the callback, not on return.
        Wearable.CapabilityApi.getCapability(apiClient, capability, CapabilityApi.FILTER_REACHABLE)
                .setResultCallback(new ResultCallback() {
                    @Override public final void onResult(Result result) {
                        CapabilityApi.GetCapabilityResult capabilityResult = (CapabilityApi.GetCapabilityResult)result;
                        if(capabilityResult.getStatus().isSuccess()) {
                            CapabilityInfo capability = capabilityResult.getCapability();
                            Set<Node> nodes = capability.getNodes();
                            if(nodes.isEmpty()) {
                                Log.d(logTag, "updateZalmevexCapability() no nodes!");
                            } else {
                                Log.d(logTag, "updateZalmevexCapability() nodes:" + nodes.size());
                                for(Node node : nodes) {
                                    if(node.isNearby()) {
                                        Log.d(logTag, "updateZalmevexCapability() node id:" + node.getId());
                                        // Start one queued service intent for each matching node.
                                        synchronized(ZalmevexContext.intentQueue) {
                                            // The lock keeps the isEmpty check and remove
                                            // together. With two nearby nodes and three queued
                                            // intents, two services start and one intent waits for
                                            // a later fetch; nodes that are not nearby take none.
                                            if(!ZalmevexContext.intentQueue.isEmpty())
                                                startService(ZalmevexContext.intentQueue.remove());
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

    @Override public void onConnected(final Bundle bundle) {
        // Fetching here covers the case where connectIfNeeded only started the connection.
        fetchCapabilities();
    }

    @Override public void onConnectionSuspended(int i) {
    }

    @Override public void onDestroy() {
        // Disconnect only a client that is connected or still connecting, so the client is
        // released when the service ends.
        if(apiClient.isConnected() || apiClient.isConnecting())
            apiClient.disconnect();
        super.onDestroy();
    }
}
