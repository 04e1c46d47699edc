// Stand-in for Google Play services (client API 8.x/9.x): the wearable data layer, run in the app's
// own process. The phone and watch programs of one package are its nodes: a node is a process
// declared in the manifest that holds a WearableListenerService (intent filter
// "com.google.android.gms.wearable.BIND_LISTENER"), so the watch program's components declare a
// process of their own (android:process). A client belongs to the node of the component it was
// built with (its activity or service; otherwise the application's process). All nodes are
// connected and nearby. A message goes to the target node's listener services (started when not
// running) and to the message listeners its clients added; a data item is kept for all nodes and
// its change goes to every node in the same way. Listeners added through the APIs are called on
// the main thread, listener services on their worker thread. A capability is advertised by a node
// when it is in the string array "android_wear_capabilities" of the package's resources.
package com.google.android.gms.wearable;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Status;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

final class WearNetwork {
    static final String BIND_LISTENER = "com.google.android.gms.wearable.BIND_LISTENER";
    // WearableStatusCodes.TARGET_NODE_NOT_CONNECTED
    private static final int TARGET_NODE_NOT_CONNECTED = 4000;

    // The run of the app the state below belongs to (each Robolectric test has its own).
    private static Context application;
    private static final List<WearableListenerService> services = new ArrayList<>();
    // Events for listener services that are being started, by service class name.
    private static final Map<String, List<Consumer<WearableListenerService>>> waiting = new HashMap<>();
    // Listeners added through the APIs, with the node of their client.
    private static final Map<MessageApi.MessageListener, String> messageListeners = new LinkedHashMap<>();
    private static final Map<DataApi.DataListener, String> dataListeners = new LinkedHashMap<>();
    private static final Map<Uri, Item> items = new LinkedHashMap<>();
    private static int lastRequestId;

    private WearNetwork() {
    }

    private static void use(Context context) {
        Context app = context.getApplicationContext();
        if (app != application) {
            application = app;
            services.clear();
            waiting.clear();
            messageListeners.clear();
            dataListeners.clear();
            // A new application context drops every stored data item here, whereas the real data
            // layer keeps items across runs of the app until they are deleted.
            items.clear();
        }
    }

    /** A node id (safe as a URI host) for a process. */
    private static String nodeId(String process) {
        return Integer.toHexString(process.hashCode());
    }

    private static String processOf(ServiceInfo info, Context context) {
        return info.processName != null ? info.processName : appProcess(context);
    }

    private static String appProcess(Context context) {
        String process = context.getApplicationInfo().processName;
        return process != null ? process : context.getPackageName();
    }

    /** The node of the component a context belongs to. */
    static String nodeOf(Context context) {
        while (!(context instanceof Activity || context instanceof Service || context instanceof Application)
                && context instanceof ContextWrapper && ((ContextWrapper) context).getBaseContext() != null) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        PackageManager packageManager = context.getPackageManager();
        String process = null;
        try {
            if (context instanceof Activity) {
                process = packageManager.getActivityInfo(((Activity) context).getComponentName(), 0).processName;
            } else if (context instanceof Service) {
                process = packageManager.getServiceInfo(new ComponentName(context, context.getClass()), 0).processName;
            }
        } catch (PackageManager.NameNotFoundException e) {
            // Not in the manifest: it runs in the application's process.
        }
        return nodeId(process != null ? process : appProcess(context));
    }

    private static List<ServiceInfo> listenerServices(Context context) {
        Intent intent = new Intent(BIND_LISTENER).setPackage(context.getPackageName());
        List<ServiceInfo> found = new ArrayList<>();
        for (ResolveInfo info : context.getPackageManager().queryIntentServices(intent, 0)) {
            found.add(info.serviceInfo);
        }
        return found;
    }

    private static Set<String> allNodes(Context context) {
        Set<String> nodes = new LinkedHashSet<>();
        nodes.add(nodeOf(context));
        for (ServiceInfo info : listenerServices(context)) {
            nodes.add(nodeId(processOf(info, context)));
        }
        return nodes;
    }

    private static List<Node> connectedNodes(Context context) {
        Set<String> ids = allNodes(context);
        ids.remove(nodeOf(context));
        List<Node> nodes = new ArrayList<>();
        for (String id : ids) {
            nodes.add(new NodeImpl(id));
        }
        return nodes;
    }

    static synchronized void attach(WearableListenerService service) {
        use(service);
        services.add(service);
        List<Consumer<WearableListenerService>> events = waiting.remove(service.getClass().getName());
        if (events != null) {
            for (Consumer<WearableListenerService> event : events) {
                service.post(() -> event.accept(service));
            }
        }
    }

    static synchronized void detach(WearableListenerService service) {
        services.remove(service);
    }

    /**
     * Hands an event to the node's listener services and API listeners. It goes out from the main
     * thread after the sending call has returned, so the sender's result callback comes first.
     */
    private static <L> void deliver(final Context from, final String node, final Consumer<WearableListenerService> toService,
            final Map<L, String> listeners, final Consumer<L> toListener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            synchronized (WearNetwork.class) {
                if (application != from.getApplicationContext()) {
                    return;
                }
                for (ServiceInfo info : listenerServices(from)) {
                    if (!node.equals(nodeId(processOf(info, from)))) {
                        continue;
                    }
                    WearableListenerService running = null;
                    for (WearableListenerService service : services) {
                        if (service.getClass().getName().equals(info.name)) {
                            running = service;
                        }
                    }
                    if (running != null) {
                        final WearableListenerService target = running;
                        running.post(() -> toService.accept(target));
                    } else {
                        List<Consumer<WearableListenerService>> events = waiting.get(info.name);
                        if (events == null) {
                            events = new ArrayList<>();
                            waiting.put(info.name, events);
                        }
                        events.add(toService);
                        // The listener service is started with startService here; the real data
                        // layer binds to it through the BIND_LISTENER intent instead.
                        from.startService(new Intent(BIND_LISTENER).setClassName(info.packageName, info.name));
                    }
                }
                for (Map.Entry<L, String> listener : listeners.entrySet()) {
                    if (node.equals(listener.getValue())) {
                        toListener.accept(listener.getKey());
                    }
                }
            }
        });
    }

    static final class Item implements DataItem {
        final Uri uri;
        final DataMap dataMap;

        Item(Uri uri, DataMap dataMap) {
            this.uri = uri;
            this.dataMap = dataMap;
        }

        @Override
        public Uri getUri() {
            return uri;
        }

        @Override
        public String toString() {
            return "DataItem{uri=" + uri + ", dataMap=" + dataMap + "}";
        }
    }

    private static final class NodeImpl implements Node {
        private final String id;

        NodeImpl(String id) {
            this.id = id;
        }

        @Override
        public String getId() {
            return id;
        }

        @Override
        public boolean isNearby() {
            return true;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof NodeImpl && ((NodeImpl) o).id.equals(id);
        }

        @Override
        public int hashCode() {
            return id.hashCode();
        }

        @Override
        public String toString() {
            return "Node{id=" + id + "}";
        }
    }

    private static final class Message implements MessageEvent {
        private final String path;
        private final byte[] data;
        private final String sourceNodeId;

        Message(String path, byte[] data, String sourceNodeId) {
            this.path = path;
            this.data = data;
            this.sourceNodeId = sourceNodeId;
        }

        @Override
        public String getPath() {
            return path;
        }

        @Override
        public byte[] getData() {
            return data;
        }

        @Override
        public String getSourceNodeId() {
            return sourceNodeId;
        }
    }

    static final class Messages implements MessageApi {
        @Override
        public PendingResult<SendMessageResult> sendMessage(GoogleApiClient client, String nodeId, String path, byte[] data) {
            final Status status;
            final int requestId;
            synchronized (WearNetwork.class) {
                Context context = client.getContext();
                use(context);
                if (allNodes(context).contains(nodeId)) {
                    requestId = ++lastRequestId;
                    status = new Status(0);
                    final MessageEvent event = new Message(path, data != null ? data.clone() : null,
                            nodeOf(context));
                    deliver(context, nodeId, service -> service.onMessageReceived(event), messageListeners,
                            listener -> listener.onMessageReceived(event));
                } else {
                    requestId = UNKNOWN_REQUEST_ID;
                    status = new Status(TARGET_NODE_NOT_CONNECTED, "Target node not connected");
                }
            }
            // The pending result is complete before this returns, so a failure is known at once;
            // with the real API the result arrives later from Play services.
            return PendingResults.immediatePendingResult(new SendMessageResult() {
                @Override
                public int getRequestId() {
                    return requestId;
                }

                @Override
                public Status getStatus() {
                    return status;
                }
            });
        }

        @Override
        public PendingResult<Status> addListener(GoogleApiClient client, MessageListener listener) {
            synchronized (WearNetwork.class) {
                use(client.getContext());
                messageListeners.put(listener, nodeOf(client.getContext()));
            }
            return PendingResults.immediatePendingResult(new Status(0));
        }

        @Override
        public PendingResult<Status> removeListener(GoogleApiClient client, MessageListener listener) {
            synchronized (WearNetwork.class) {
                messageListeners.remove(listener);
            }
            return PendingResults.immediatePendingResult(new Status(0));
        }
    }

    static final class Data implements DataApi {
        @Override
        public PendingResult<Status> addListener(GoogleApiClient client, DataListener listener) {
            synchronized (WearNetwork.class) {
                use(client.getContext());
                dataListeners.put(listener, nodeOf(client.getContext()));
            }
            return PendingResults.immediatePendingResult(new Status(0));
        }

        @Override
        public PendingResult<Status> removeListener(GoogleApiClient client, DataListener listener) {
            synchronized (WearNetwork.class) {
                dataListeners.remove(listener);
            }
            return PendingResults.immediatePendingResult(new Status(0));
        }

        /** The item's URI is wear://(node of the writer)(path); its change goes to every node. */
        @Override
        public PendingResult<DataItemResult> putDataItem(GoogleApiClient client, PutDataRequest request) {
            final Item item;
            synchronized (WearNetwork.class) {
                Context context = client.getContext();
                use(context);
                Uri uri = new Uri.Builder().scheme("wear").authority(nodeOf(context)).path(request.path).build();
                item = new Item(uri, request.dataMap.copy());
                items.put(uri, item);
                final DataEvent event = new DataEvent() {
                    @Override
                    public int getType() {
                        return TYPE_CHANGED;
                    }

                    @Override
                    public DataItem getDataItem() {
                        return item;
                    }
                };
                // Each put sends a change event to every node, even when the data map equals the
                // stored one; the real data layer reports a change only when the item's content
                // differs.
                for (String node : allNodes(context)) {
                    deliver(context, node, service -> service.onDataChanged(new DataEventBuffer(Collections.singletonList(event))),
                            dataListeners, listener -> listener.onDataChanged(new DataEventBuffer(Collections.singletonList(event))));
                }
            }
            return PendingResults.immediatePendingResult(new DataItemResult() {
                @Override
                public DataItem getDataItem() {
                    return item;
                }

                @Override
                public Status getStatus() {
                    return new Status(0);
                }
            });
        }

        @Override
        public PendingResult<DataItemBuffer> getDataItems(GoogleApiClient client, Uri uri) {
            List<DataItem> found = new ArrayList<>();
            synchronized (WearNetwork.class) {
                use(client.getContext());
                for (Item item : items.values()) {
                    if (item.uri.getPath().equals(uri.getPath())
                            && (uri.getHost() == null || uri.getHost().equals(item.uri.getHost()))) {
                        found.add(item);
                    }
                }
            }
            return PendingResults.immediatePendingResult(new DataItemBuffer(found));
        }

        @Override
        public PendingResult<GetFdForAssetResult> getFdForAsset(GoogleApiClient client, final Asset asset) {
            return PendingResults.immediatePendingResult(new GetFdForAssetResult() {
                @Override
                public InputStream getInputStream() {
                    return new ByteArrayInputStream(asset.data);
                }

                @Override
                public Status getStatus() {
                    return new Status(0);
                }
            });
        }
    }

    static final class Nodes implements NodeApi {
        @Override
        public PendingResult<GetConnectedNodesResult> getConnectedNodes(GoogleApiClient client) {
            final List<Node> nodes;
            synchronized (WearNetwork.class) {
                use(client.getContext());
                nodes = connectedNodes(client.getContext());
            }
            return PendingResults.immediatePendingResult(new GetConnectedNodesResult() {
                @Override
                public List<Node> getNodes() {
                    return nodes;
                }

                @Override
                public Status getStatus() {
                    return new Status(0);
                }
            });
        }
    }

    static final class Capabilities implements CapabilityApi {
        /** All nodes are reachable, so both filters give the connected nodes that advertise it. */
        @Override
        public PendingResult<GetCapabilityResult> getCapability(GoogleApiClient client, final String capability,
                int nodeFilter) {
            final Set<Node> nodes = new LinkedHashSet<>();
            synchronized (WearNetwork.class) {
                Context context = client.getContext();
                use(context);
                int id = context.getResources().getIdentifier("android_wear_capabilities", "array",
                        context.getPackageName());
                if (id != 0 && Arrays.asList(context.getResources().getStringArray(id)).contains(capability)) {
                    nodes.addAll(connectedNodes(context));
                }
            }
            final CapabilityInfo info = () -> nodes;
            return PendingResults.immediatePendingResult(new GetCapabilityResult() {
                @Override
                public CapabilityInfo getCapability() {
                    return info;
                }

                @Override
                public Status getStatus() {
                    return new Status(0);
                }
            });
        }
    }
}
