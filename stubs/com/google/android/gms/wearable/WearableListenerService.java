// Stand-in for Google Play services (client API 8.x/9.x): the service through which a program hears
// of messages and data changes while none of its screens listens. Like the real one, it gets them
// on a worker thread of its own. WearNetwork hands them to the running instance, or starts the
// service and hands them over once it is created.
package com.google.android.gms.wearable;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;

import java.util.List;

public abstract class WearableListenerService extends Service
        implements DataApi.DataListener, MessageApi.MessageListener {
    private HandlerThread thread;
    private Handler handler;

    @Override
    public void onCreate() {
        super.onCreate();
        thread = new HandlerThread("WearableListenerService");
        thread.start();
        handler = new Handler(thread.getLooper());
        WearNetwork.attach(this);
    }

    @Override
    public void onDestroy() {
        WearNetwork.detach(this);
        thread.quitSafely();
        super.onDestroy();
    }

    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }

    void post(Runnable event) {
        handler.post(event);
    }

    @Override
    public void onDataChanged(DataEventBuffer dataEvents) {
    }

    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
    }

    // The nodes of the stand-in's network stay connected, so the three below are never called.
    public void onPeerConnected(Node peer) {
    }

    public void onPeerDisconnected(Node peer) {
    }

    public void onConnectedNodes(List<Node> connectedNodes) {
    }
}
