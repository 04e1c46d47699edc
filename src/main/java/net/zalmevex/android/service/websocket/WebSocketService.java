/*
 * Keeps a web socket to the backend open from an Android service and routes location traffic both
 * ways. Every outgoing message goes through the outgoing ReplayRelay. Producers may call it at any
 * time, but only onOpen subscribes a sender, so messages queued before the handshake are replayed
 * once the socket opens. connectWebSocket replaces the relay on each new connection attempt.
 * Incoming locations are saved and handed to the bound ServiceListener through the main-thread
 * handler. Meanwhile, the throttler reports members who were asked for an update but sent none
 * within 45 seconds.
 */
package net.zalmevex.android.service.websocket;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.google.android.gms.location.LocationRequest;
import com.jakewharton.rxrelay.ReplayRelay;
import com.jakewharton.rxrelay.Relay;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import net.zalmevex.android.FamilonetApplication;
import net.zalmevex.android.beta.R;
import net.zalmevex.android.data.NetworkStatus;
import net.zalmevex.android.location.LocationSource;
import net.zalmevex.android.location.LocationUpdateSource;
import net.zalmevex.android.fence.SettingsRepository;
import net.zalmevex.android.geo.GeoUtils;
import net.zalmevex.android.geo.Trigger;
import net.zalmevex.android.geo.ZoneProcessor;
import net.zalmevex.android.model.SettingsModel;
import net.zalmevex.android.model.UserModel;
import net.zalmevex.android.model.ZoneModel;
import net.zalmevex.android.persistance.DataStore;
import net.zalmevex.android.persistance.FamilonetPreferences;
import net.zalmevex.android.service.websocket.messages.WebSocketLocationProvider;
import net.zalmevex.android.service.websocket.messages.client.ClientLocationMessage;
import net.zalmevex.android.service.websocket.messages.client.ClientMessage;
import net.zalmevex.android.service.websocket.messages.client.ClientSideLocationRequestMessage;
import net.zalmevex.android.service.websocket.messages.client.SubscribeMessage;
import net.zalmevex.android.service.websocket.messages.client.UnsubscribeMessage;
import net.zalmevex.android.service.websocket.messages.server.ServerLocationMessage;
import net.zalmevex.android.service.websocket.messages.server.ServerSideLocationRequestMessage;
import net.zalmevex.android.util.JwtCircleParser;
import net.zalmevex.android.util.SubscriptionUtils;
import net.zalmevex.android.util.common.AccountUtils;
import net.zalmevex.android.util.common.LocationStore;

import rx.Subscription;
import timber.log.Timber;

/**
 * <code>WebSocketService</code> makes sure that we are connected to the backend via websocket all
 * the time.
 *
 * @see ServiceCallbacks
 */
public class WebSocketService extends Service implements ServiceCallbacks, WebSocketListener {
    /**
     * 45 seconds, that is 45000 ms: how long a requested member may stay silent before
     * onUserExpired is delivered.
     */
    public static final long THROTTLE_MILLIS = TimeUnit.SECONDS.toMillis(45);
    @Inject LocationSource locationSource;
    @Inject LocationUpdateSource locationGatherer;
    @Inject SettingsRepository authenticator;
    @Inject DataStore dataStore;
    /**
     * The web socket connection to the server. Can be null.
     */
    @Inject IWebSocket webSocket;
    @Inject NetworkStatus networkMonitor;
    /**
     * Keyed by member id. onGroupMemberLocationRequest schedules a key, a saved server location
     * for that user cancels it, and a key still pending after THROTTLE_MILLIS posts a
     * UserStaleTask. The debouncer rechecks once a second, so expiry lands between 45 and about 46
     * seconds after the request.
     */
    private final KeyDebouncer throttler = new KeyDebouncer(THROTTLE_MILLIS, userId -> {
        // Checked at expiry, not at schedule time, so no task is posted while no client is bound.
        if (this.listener != null) {
            this.handler.post(UserStaleTask.create(this.listener, userId));
        }
    });
    /**
     * Our bound service listener that will receive callbacks.
     */
    ServiceListener listener;
    /**
     * Circle whose locations the bound listener receives; queued again with every new queue.
     */
    private String listenerCircleId;
    /**
     * the outgoing messages, kept until onOpen subscribes the sender
     */
    private Relay<ClientMessage, ClientMessage> outgoing = ReplayRelay.create();
    /**
     * A handler for passing messages and calling stuff in the main loop
     */
    private Handler handler;
    /**
     * Subscriptions that are cleaned up in onDestroy
     */
    private Subscription outgoingSubscription,
            locationSubscription,
            connectLocationSubscription,
            gatheringSubscription;
    /**
     * Application instance, gives us access to the graph.
     */
    private FamilonetApplication application;
    /**
     * Registered in onCreate for connectivity broadcasts and unregistered in onDestroy. A
     * broadcast while offline does nothing; while online, connectWebSocket returns early if a
     * connection is already open or pending.
     */
    final BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override public final void onReceive(Context context, Intent intent) {
            if (networkMonitor.isOnline()) {
                Timber.tag("WebSocketService").i("NetworkListener connection received and connected");
                connectWebSocket();
            }
        }
    };
    private final IBinder binder = new LocalBinder();

    /**
     * Forced reconnect plus location gathering; both extras are read back in onStartCommand.
     */
    public static void startWithLocations(Context context) {
        Timber.tag("WebSocketService").i("Start Service with location gathering");
        startWithOptions(context, true, true);
    }

    /**
     * Forced reconnect without starting location gathering.
     */
    public static void startForced(Context context) {
        Timber.tag("WebSocketService").i("Start Service force");
        startWithOptions(context, true, false);
    }

    /**
     * Neither flag is set, so onStartCommand only renews the requested-location subscription.
     */
    public static void start(Context context) {
        Timber.tag("WebSocketService").i("Start Service");
        startWithOptions(context, false, false);
    }

    public static void stop(Context context) {
        Timber.tag("WebSocketService").i("Stop Service");
        context.stopService(new Intent(context, WebSocketService.class));
    }

    /**
     * startService reuses a running instance, so onCreate runs once per instance while
     * onStartCommand runs for every call.
     */
    private static void startWithOptions(Context context, boolean forced, boolean gatherLocations) {
        context.startService(new Intent(context, WebSocketService.class)
                .putExtra("RESTART", forced)
                .putExtra("GATHER_LOCATIONS", gatherLocations));
    }

    /**
     * Injects the dependencies and starts listening for network changes
     */
    @Override
    public void onCreate() {
        super.onCreate();
        Timber.tag("WebSocketService").i("onCreate");

        // Every ServiceListener task is posted through this main-looper handler, so clients
        // receive those callbacks on the main thread even though socket callbacks come from the
        // client's thread.
        handler = new Handler(Looper.getMainLooper());

        // inject stuff into this service
        application = FamilonetApplication.from(this);
        // Injection has to come before any use of webSocket, dataStore or networkMonitor,
        // including the receiver registered next, which reads networkMonitor.
        application.sessionManager
                .plus(new ServiceModule())
                .inject(this);
        
        // Register a broadcast receiver for listening for network changes
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(networkReceiver, filter);
        outgoing = ReplayRelay.create();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, as delivered when the system recreates a sticky service, reads as neither
        // flag.
        boolean runAhead = intent != null && intent.getBooleanExtra("RESTART", false);
        boolean locationGathering = intent != null && intent.getBooleanExtra("GATHER_LOCATIONS", false);
        Timber.tag("WebSocketService").i("onStartCommand: forceRestart: %s, gatherLocation %s",
                runAhead,
                locationGathering);

        if (runAhead) {
            restartConnection();
        }
        if (locationGathering) {
            // Builds the LocationRequest the same way as a server request in onLocationRequest,
            // with max count 5 and max time 30 passed to createLocationRequest.
            ServerSideLocationRequestMessage locationRequest = new ServerSideLocationRequestMessage();
            locationRequest.setMaxCount(5);
            locationRequest.setMaxTime(30);
            startLocationGathering(locationRequest.createLocationRequest());
        } else {
            // Replaces any previous subscription, so repeated start commands do not stack location
            // listeners.
            SubscriptionUtils.unsubscribeQuietly(locationSubscription);
            locationSubscription = subscribeToLocations();
        }
        // Sticky: after killing the service, the system recreates it and calls onStartCommand with
        // a null intent.
        return START_STICKY;
    }

    private void restartConnection() {
        // Tears down any open or pending socket and the current sender, then re-authenticates. The
        // success callback of authentication calls connectWebSocket, which builds a new relay and
        // connection.
        if (webSocket.isConnecting() || webSocket.isConnected()) {
            webSocket.disconnect();
        }
        SubscriptionUtils.unsubscribeQuietly(outgoingSubscription);
        authenticate();
    }

    /**
     * Send the last location to the location endpoint.
     */
    @Override public final void onLocation(Location location) {
        UserModel user = dataStore.getCurrentUser();
        if (user != null) {
            ClientLocationMessage message = ClientLocationMessage.from(location, user);
            // Only the circles listed on the built message receive it; with none, nothing is
            // connected or queued.
            String[] circleIds = message.getLocation().getCircles();
            if (circleIds.length > 0) {
                Timber.tag("WebSocketService").i("sending last location to circles: %s",
                        Arrays.toString(circleIds));
                // Connecting first matters because connectWebSocket may swap in a new relay; a
                // message queued on the old relay just before the swap would be discarded with it.
                connectWebSocket();
                outgoing.call(message);
            } else {
                Timber.tag("WebSocketService").i("not sending last location since user has no circles with anytime mode");
            }
        } else {
            // With no current user, no message can be built, so the location is dropped and
            // restartEverything is called.
            Timber.tag("WebSocketService").i("can not get current user to send last location");
            restartEverything();
        }
    }

    /**
     * Connects the web socket if it is neither connected nor connecting.
     */
    final void connectWebSocket() {
        // The early exit keeps an in-flight connection and its queue intact. A null webSocket
        // means onDestroy has already run.
        if (webSocket == null || webSocket.isConnected() || webSocket.isConnecting()) {
            return;
        }
        // Drops the previous connection's sender, then starts an empty queue; anything still
        // unsent in the old relay is discarded.
        SubscriptionUtils.unsubscribeQuietly(outgoingSubscription);
        outgoing = ReplayRelay.create();
        // Re-queues the bound listener's circle subscription so the new connection sends it first
        // after opening.
        if (listener != null && listenerCircleId != null) {
            outgoing.call(SubscribeMessage.locations(Collections.singletonList(listenerCircleId)));
        }

        // Only connect with a valid account, otherwise authenticate first
        if (AccountUtils.hasAccount(application)) {
            String authToken = FamilonetPreferences.getAuthToken(application);
            URI uri = null;
            if (authToken != null) {
                // The URI uses the wss scheme and the host_websocket resource as authority. Its
                // path is ws/v2/, and it carries the auth_token and api_host query parameters, the
                // latter from the host_api resource.
                uri = URI.create(new Uri.Builder().scheme("wss")
                        .encodedAuthority(getString(R.string.host_websocket))
                        .appendEncodedPath("ws/v2/")
                        .appendQueryParameter("auth_token", authToken)
                        .appendQueryParameter("api_host", getString(R.string.host_api))
                        .build()
                        .toString());
            }

            if (uri != null) {
                if (networkMonitor.isOnline()) {
                    // A missing settings model leaves the GCM id null, and GcmHandshake then sends
                    // no registration header.
                    String gcmRegistrationId = null;
                    SettingsModel settings = dataStore.getSettingsModel();
                    if (settings != null) {
                        gcmRegistrationId = settings.getGcm();
                    }
                    Timber.tag("WebSocketService").i("connecting to WebSocket");
                    webSocket.connect(uri, new GcmHandshake(gcmRegistrationId), this);

                    // Queued after connect is called. Because the relay replays, this circle
                    // subscription still reaches the server whether or not onOpen has already
                    // subscribed the sender.
                    String[] circleIds = JwtCircleParser.parseCircles(FamilonetPreferences.getAuthToken(this));
                    if (circleIds != null && circleIds.length > 0) {
                        Timber.tag("WebSocketService").i("subscribing to all circles");
                        outgoing.call(SubscribeMessage.locationRequest(Arrays.asList(circleIds)));
                    } else {
                        Timber.tag("WebSocketService").e("no circles to subscribe to");
                    }

                    // Listen by default on all user locations
                    SubscriptionUtils.unsubscribeQuietly(connectLocationSubscription);
                    // Replaces the previous connect-time subscription; it is separate from
                    // locationSubscription, which onStartCommand manages.
                    connectLocationSubscription = subscribeToLocations();
                } else {
                    Timber.tag("WebSocketService").i("not connecting since no internet connection");
                    restartEverything();
                }
            } else {
                Timber.tag("WebSocketService").e("connecting to websocket not possible because no URI given");
                restartEverything();
            }
        } else {
            // Without an account, authenticate runs, and its success callback calls back into
            // connectWebSocket.
            authenticate();
        }
    }

    /**
     * Called from each path that gives up: no current user in onLocation, offline or no URI in
     * connectWebSocket, no user id in authenticate, and AuthFailureHandler.
     */
    static void restartEverything() {
        Timber.tag("WebSocketService").i("Some fancy logic to restart everything and make every better next time");
    }

    /**
     * Call to retrieve auth token, if the retrieval is successful, we will connect the web socket.
     */
    private void authenticate() {
        // Authentication needs a stored user id; without one, it is not attempted.
        String userId = dataStore.getUserId();
        if (null != userId) {
            Timber.tag("WebSocketService").i("Authenticating user");
            // The lambda calls connectWebSocket, failures go to AuthFailureHandler, and the
            // remaining arguments are passed as they stand.
            authenticator.updateSettings(userId, null, true, () -> this.connectWebSocket(),
                    new AuthFailureHandler(this));
        } else {
            Timber.tag("WebSocketService").e("no user ID given for authentication");
            restartEverything();
        }
    }

    @Override public void onDestroy() {
        super.onDestroy();
        // Clearing the throttler first removes its pending handler callbacks and its callback, so
        // no UserStaleTask is posted after teardown.
        throttler.clear();
        SubscriptionUtils.unsubscribeQuietly(locationSubscription);
        SubscriptionUtils.unsubscribeQuietly(connectLocationSubscription);
        SubscriptionUtils.unsubscribeQuietly(outgoingSubscription);
        SubscriptionUtils.unsubscribeQuietly(gatheringSubscription);
        // Must pair with registerReceiver in onCreate; Android throws IllegalArgumentException
        // when unregistering a receiver that is not registered.
        unregisterReceiver(networkReceiver);
        if (webSocket.isConnecting() || webSocket.isConnected()) {
            webSocket.disconnect();
        }
        // Nulling makes any later connectWebSocket call, such as one from an authentication
        // callback still in flight, return early.
        webSocket = null;
    }

    @Override public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Called only from within the webSocketClient, when the socket has been opened.
     */
    @Override public final void onOpen() {
        Timber.tag("WebSocketService").i("onOpen");
        // Subscribing the sender replays, in order, every message queued on the relay since
        // connectWebSocket created it, then forwards new ones as they arrive. A send that fails
        // because the socket has gone is logged, and that message is not retried.
        outgoingSubscription = outgoing.subscribe(message -> {
            try {
                webSocket.send(message);
            } catch (IWebSocket.WebSocketNotConnectedException e) {
                Timber.tag("WebSocketService").e("WebSocket is not connected: %s", e.getMessage());
            }
        }, ErrorLogAction.getInstance());
    }

    /**
     * Called if the server asks for the location.
     *
     * @param request incoming location request
     */
    @Override public final void onLocationRequest(ServerSideLocationRequestMessage request) {
        UserModel user = dataStore.getCurrentUser();
        // Only a user whose tracking mode for the requested circle is anytime starts gathering;
        // any other mode ignores the request.
        if (user != null && "anytime".equals(user.getTrackingMode(request.getCircle()))) {
            startLocationGathering(request.createLocationRequest());
        }
    }

    /**
     * Called if the server sends us a location array.
     *
     * @param locations incoming location array
     */
    @Override public final void onLocations(List<ServerLocationMessage> locations) {
        List<WebSocketLocationProvider> validLocations = new ArrayList<>();
        for (ServerLocationMessage loc : locations) {
            // A location counts only if saveLiveLocations accepts it, and only then does it cancel
            // the member's pending expiry and reach the listener. Example: with three locations
            // and one rejected, two are delivered and the rejected user's timer keeps running.
            if (LocationStore.saveLiveLocations(dataStore, loc)) {
                throttler.cancel(loc.getLocation().getUserId());
                validLocations.add(loc);
            }
        }
        // check if there are valid locations
        if (!validLocations.isEmpty() && listener != null) {
            // Posting moves delivery to the main thread, and the task checks the listener again
            // when it runs.
            handler.post(ServerLocationsTask.create(this, validLocations));
        }
    }

    /**
     * Called when the webSocketClient has disconnected the server.
     */
    @Override public final void onClose(int code, String reason) {
        // RFC 6455 codes 1006 (abnormal closure) and 1011 (server error) trigger a full reconnect
        // with fresh authentication. Code 1000 (normal closure) is only logged, and any other code
        // is logged as an error without reconnecting.
        if (code == 1006 || code == 1011) { // connection error
            Timber.tag("WebSocketService").i("onClose %s hence force restarting", code);
            restartConnection();
        } else if (code == 1000) { // standard normal closure
            Timber.tag("WebSocketService").i("onClose %s %s", code, reason);
        } else {
            Timber.tag("WebSocketService").e("onClose %s %s", code, reason);
        }
    }

    @Override public final void onError(Exception e) {
        Timber.w(e, e.getMessage());
    }

    @Override public final void onGroupMemberLocationRequest(UserModel member, String circleId) {
        // Starts the 45-second window in which this member must send a location before being
        // reported expired; a window already pending is kept, not restarted.
        throttler.schedule(member.getId());

        if (listener != null) {
            listener.onMemberLocationRequested(member.getId());
        }

        // make sure the socket is connected before requesting
        connectWebSocket();

        // The requesting user's id travels as the source of the request; it is null when no
        // current user is stored.
        String source;
        UserModel currentUser = dataStore.getCurrentUser();
        if (currentUser != null) {
            source = currentUser.getId();
        } else {
            source = null;
        }

        // The request is queued after connectWebSocket, so it lands on the relay that the new
        // connection will replay.
        Timber.tag("WebSocketService").i(
                "requesting location update from group member %s in circle %s",
                member.getId(),
                circleId);
        // Request a location update from the group member
        outgoing.call(new ClientSideLocationRequestMessage(member.getId(), source, circleId));
    }

    @Override public final void setListener(ServiceListener listener, String circleId) {
        // The circle is stored even when the listener is removed, but connectWebSocket
        // re-subscribes only while both the listener and the circle are non-null.
        this.listener = listener;
        this.listenerCircleId = circleId;
        if (listener != null) {
            // Queued on the current relay and sent once onOpen subscribes. If connectWebSocket
            // replaces the relay first, it re-queues this subscribe itself.
            outgoing.call(SubscribeMessage.locations(Collections.singletonList(circleId)));
        } else {
            outgoing.call(UnsubscribeMessage.locations(Collections.singletonList(circleId)));
        }
    }

    private void startLocationGathering(LocationRequest locationRequest) {
        Timber.tag("WebSocketService").i("Start gathering and sending locations");
        // Only one gathering stream runs at a time; a new request replaces the previous one.
        SubscriptionUtils.unsubscribeQuietly(gatheringSubscription);
        gatheringSubscription = locationGatherer.locationUpdates(locationRequest, application)
                .subscribe(location -> {
                    UserModel userModel = dataStore.getCurrentUser();
                    if (userModel != null) {
                        ClientLocationMessage message = ClientLocationMessage.from(location, userModel);
                        // The message is queued for the server even when saving rejects it; only
                        // the listener post depends on validity. Nothing connects here, so the
                        // message waits in the relay until a connection opens.
                        boolean valid = LocationStore.saveLiveLocations(dataStore, message);
                        if (valid && listener != null) {
                            handler.post(LocationPostTask.create(listener, message));
                        }
                        outgoing.call(message);
                    }

                    HashMap<String, Boolean> res = null;
                    try {
                        // Zone states for every stored zone are loaded and updated under this
                        // prefix. Any failure is logged and leaves res null, which skips zone
                        // processing.
                        final String VALUE_PREFIX = "zone_state:";
                        List<ZoneModel> zones = dataStore.getAllZones();

                        res = GeoUtils.updateZoneStates(dataStore, GeoUtils.toLocationModel(location), zones, GeoUtils.loadZoneStates(dataStore, VALUE_PREFIX, zones), false, VALUE_PREFIX);
                    } catch (Exception e) {
                        Timber.w(e, e.getMessage());
                    }

                    // A non-empty result starts ZoneProcessor with an app trigger stamped with the
                    // current time.
                    if (res != null && !res.isEmpty()) {
                        ZoneProcessor.startProcessing(new Trigger.AppTrigger(new Date(), "Socket-Location changed zonestate"), WebSocketService.this);
                    }

                }, throwable -> Timber.tag("WebSocketService").w(throwable, throwable.getMessage()));
    }

    private Subscription subscribeToLocations() {
        // Each requested location goes through onLocation, so it can also open the socket.
        return locationSource.requestedLocation(application)
            .subscribe(location -> onLocation(location), WarningLogAction.getInstance());
    }

    /**
     * Implemented by the bound client. Location and expiry callbacks arrive through main-thread
     * tasks, but onMemberLocationRequested is called directly on the caller's thread.
     */
    public interface ServiceListener {
        void onLocationsReady(List<WebSocketLocationProvider> locations);

        void onUserExpired(String userId);

        void onMemberLocationRequested(String userId);
    }

    /**
     * Provides handy methods for binding.
     */
    public final class LocalBinder extends Binder {
        /**
         * Lets a client in the same process reach the service directly to call setListener and the
         * other ServiceCallbacks.
         */
        public WebSocketService getService() {
            return WebSocketService.this;
        }
    }

    /**
     * Passed to sessionManager.plus in onCreate; it contributes no bindings of its own.
     */
    @dagger.Module
    public static final class ServiceModule {
    }

    @dagger.Subcomponent(modules = ServiceModule.class)
    public interface ServiceComponent {
        void inject(WebSocketService service);
    }
}
