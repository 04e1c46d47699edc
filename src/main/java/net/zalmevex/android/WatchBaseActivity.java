package net.zalmevex.android;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;

import java.util.ArrayList;
import java.util.List;

/**
 * The base of the watch screens. While a screen is started its client with the Wearable API is
 * connected and hears the phone's messages; once connected, the nodes connected now are put into
 * nodes and onNodesReady runs on the main thread.
 */
public abstract class WatchBaseActivity extends Activity implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, MessageApi.MessageListener {

    protected GoogleApiClient apiClient;
    protected final List<Node> nodes = new ArrayList<>();
    protected Handler handler;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        apiClient = new GoogleApiClient.Builder(this)
                .addApi(Wearable.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
    }

    @Override
    protected void onStart() {
        super.onStart();
        apiClient.connect();
    }

    @Override
    protected void onStop() {
        if (apiClient.isConnected()) {
            Wearable.MessageApi.removeListener(apiClient, this);
        }
        apiClient.disconnect();
        super.onStop();
    }

    @Override
    public void onConnected(final Bundle bundle) {
        Wearable.MessageApi.addListener(apiClient, this);
        Wearable.NodeApi.getConnectedNodes(apiClient)
                .setResultCallback(new ResultCallback<NodeApi.GetConnectedNodesResult>() {
                    @Override
                    public void onResult(@NonNull final NodeApi.GetConnectedNodesResult result) {
                        nodes.clear();
                        nodes.addAll(result.getNodes());
                        onNodesReady();
                    }
                });
    }

    /**
     * Runs once the nodes are known after each connection; nodes may be empty.
     */
    protected abstract void onNodesReady();
}
