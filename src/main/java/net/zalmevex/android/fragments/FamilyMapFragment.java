/*
 * onCreate injects the dependencies, binds the web socket service and starts loading the places.
 * Every load, and every map-ready callback, rebuilds all markers from the DataStore through
 * refreshMarkers, which also refills the member-to-location map that selection and the cluster
 * dialog read. Service events add and remove member ids in pendingRequests, and that set decides
 * which markers pulse: pulses are runnables posted on a main-thread handler and re-posted every
 * interval while the request stays pending. The bound context, the service callbacks and the
 * subscribed circle id are set on connect and must be cleared together through removeListener,
 * using the same context that did the binding.
 */
package net.zalmevex.android.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.Cluster;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.inject.Inject;

import dagger.Lazy;
import net.zalmevex.android.FamilonetApplication;
import net.zalmevex.android.beta.R;
import net.zalmevex.android.data.CircleDataSource;
import net.zalmevex.android.fence.RequestExecutor;
import net.zalmevex.android.model.LocationModel;
import net.zalmevex.android.model.RequestModel;
import net.zalmevex.android.model.UserModel;
import net.zalmevex.android.model.ZoneModel;
import net.zalmevex.android.persistance.DataStore;
import net.zalmevex.android.persistance.imagecache.ImageUtil;
import net.zalmevex.android.service.websocket.ServiceCallbacks;
import net.zalmevex.android.service.websocket.WebSocketService;
import net.zalmevex.android.service.websocket.messages.WebSocketLocationProvider;
import net.zalmevex.android.ui.DialogHelper;
import net.zalmevex.android.ui.map.LocationItem;
import net.zalmevex.android.ui.map.MapItem;
import net.zalmevex.android.ui.map.MemberPickerDialogFragment;
import net.zalmevex.android.ui.map.PulseAnimator;
import net.zalmevex.android.ui.map.UserMarker;
import net.zalmevex.android.ui.member.TrackingModeIndicator;
import net.zalmevex.android.util.ErrorHandler;
import net.zalmevex.android.util.common.LocationStore;
import rx.Subscription;
import timber.log.Timber;

/**
 * The circle's map: the members at their latest known positions and the circle's places,
 * clustered where close. While shown it is bound to the {@link WebSocketService}, which streams
 * the members' live locations and asks a member for a location; a member asked pulses until the
 * location arrives or the request expires.
 */
public class FamilyMapFragment extends MapFragment
        implements WebSocketService.ServiceListener, ServiceConnection {

    /** Time between the pulses of a member whose location was asked for. */
    private static final long PULSE_INTERVAL_MILLIS = 1500;

    /**
     * Injected in onCreate; until then refresh returns at once and loads nothing.
     */
    @Inject CircleDataSource circleDataSource;
    /**
     * Resolved only when pingMember first needs it, so a map that never pings a member never
     * creates it.
     */
    @Inject Lazy<RequestExecutor> settingsStore;

    /** The active circle's members, as last drawn. */
    public ArrayList<UserModel> members;
    /**
     * Applied to the map's own-location layer on every updateMarkers, so a change shows on the
     * next redraw.
     */
    public boolean locationEnabled = true;
    /** Centres the map on the own location once it is known. */
    public boolean requestLocation;
    /** Member ids (and a place id) acted on once, when the map is first filled. */
    public String requestedUserOnStart;
    /**
     * Like showZoneOnStart, this is cleared only once a map exists to zoom, so a refresh that runs
     * before the map is ready keeps it for the next pass.
     */
    public String showUserOnStart;
    public String showZoneOnStart;
    /** A fixed marker with an info window (a check-in); the selection falls back to it. */
    public LocationItem markerInfo;

    /**
     * Must be set before onViewCreated to hide the picker button, and before the service connects
     * for the member named in requestedUserOnStart to be asked.
     */
    private boolean requestedUserMode;
    /**
     * Null until the first load completes; until then refreshMarkers draws members only.
     */
    private List<ZoneModel> zones;
    /**
     * Member id to latest location, rebuilt by each refreshMarkers and holding only members with
     * both coordinates.
     */
    private final HashMap<String, LocationModel> locations = new HashMap<>();
    private String selectedUserId;
    /**
     * Ids asked for a location and not yet answered; onLocationsReady and onUserExpired remove
     * them, and dismissSelection can clear them all.
     */
    private final Set<String> pendingRequests = new HashSet<>();
    /**
     * Runs on the main looper, so pulse runnables touch markers on the UI thread;
     * removeCallbacksAndMessages(null) drops every post at once.
     */
    private final Handler pulseHandler = new Handler(Looper.getMainLooper());
    private Subscription zoneSubscription;

    /**
     * Non-null only between setContext and removeListener; unbinding must go through this same
     * context.
     */
    private Context boundContext;
    /**
     * The bound service, null before it connects and after a disconnect or unbind.
     */
    private ServiceCallbacks callbacks;
    /**
     * The circle registered with the service, kept so the listener is removed for that circle even
     * if the active circle has changed since.
     */
    private String subscribedCircleId;

    public static void dismissDialog(DialogInterface dialog) {
        dialog.dismiss();
    }

    /** The whole circle, with the button that picks a member to locate. */
    public void showDefault() {
        requestedUserMode = false;
    }

    /** One member in focus, asked for a location as soon as the service is bound. */
    public void showRequestedUser(Context context) {
        // Binding here can make onServiceConnected fire before onCreate has run.
        requestedUserMode = true;
        setContext(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection comes before refresh, which needs circleDataSource.
        FamilonetApplication.from(getActivity()).sessionManager.inject(this);
        clusterListener = this::onClusterClick;
        // The public start flags are copied into the MapFragment fields before the first draw.
        centerOnLocation = requestLocation;
        selectedMarkerInfo = markerInfo;
        // Does nothing if showRequestedUser already bound the service through another context.
        setContext(getActivity());
        refresh();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This is the pass where a map exists, so the place and member to show on start can be
        // zoomed to here.
        getMapAsync(map -> refreshMarkers());
        // A member in focus gets no picker button, and one can only be added when the root view is
        // a ViewGroup.
        if (requestedUserMode || !(view instanceof ViewGroup)) {
            return;
        }
        ImageButton pickerButton = new ImageButton(getActivity());
        pickerButton.setBackgroundResource(R.drawable.btn_ics_style);
        pickerButton.setImageResource(R.drawable.ic_location_request);
        pickerButton.setOnClickListener(MapClickListener.create(this));
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.BOTTOM | Gravity.END;
        params.rightMargin = getResources().getDimensionPixelSize(R.dimen.map_button_spacing);
        params.bottomMargin = getResources().getDimensionPixelSize(R.dimen.map_button_spacing);
        ((ViewGroup) view).addView(pickerButton, params);
    }

    @Override
    public void onDestroy() {
        // Skipped when removeListener already unbound the service.
        if (boundContext != null) {
            removeListener(boundContext);
        }
        // Drops the queued pulses so none run on a destroyed fragment.
        pulseHandler.removeCallbacksAndMessages(null);
        if (zoneSubscription != null) {
            zoneSubscription.unsubscribe();
        }
        super.onDestroy();
    }

    /** Binds the web socket service through the given context, unless already bound. */
    public void setContext(Context context) {
        // Binds once; a second context is ignored until removeListener clears boundContext.
        if (boundContext == null && context != null) {
            boundContext = context;
            // BIND_AUTO_CREATE starts the service if needed; onServiceConnected follows
            // asynchronously.
            context.bindService(new Intent(context, WebSocketService.class), this, Context.BIND_AUTO_CREATE);
        }
    }

    /** Leaving the map: the live locations stop and the service is unbound. */
    public void detachMap(Context context) {
        removeListener(context);
    }

    /** Unsubscribes the live locations and unbinds, when bound through this context. */
    public void removeListener(Context context) {
        // Android throws when unbinding a connection that was not bound through that context, so
        // any other context is ignored.
        if (context == null || context != boundContext) {
            return;
        }
        if (callbacks != null) {
            callbacks.setListener(null, subscribedCircleId);
            callbacks = null;
        }
        // unbindService does not call onServiceDisconnected, which is why callbacks was cleared
        // above.
        context.unbindService(this);
        boundContext = null;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        callbacks = ((WebSocketService.LocalBinder) binder).getService();
        DataStore store = DataStore.from(boundContext);
        // The circle active when the service connects is the one that streams live locations to
        // this map.
        subscribedCircleId = store.getActiveGroupId();
        callbacks.setListener(this, subscribedCircleId);
        if (requestedUserMode && requestedUserOnStart != null) {
            UserModel user = store.getModel(requestedUserOnStart, UserModel.class);
            // Cleared before the request, so a later reconnect does not ask the same member again.
            requestedUserOnStart = null;
            if (user != null) {
                requestMemberLocation(user);
            }
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Only the service reference is dropped; boundContext stays, so removeListener still
        // unbinds.
        callbacks = null;
    }

    /** Reloads the places, then the members' markers. */
    public void refresh() {
        final Activity activity = getActivity();
        if (activity == null || circleDataSource == null) {
            return;
        }
        // Without this, a slower earlier load could overwrite newer places.
        if (zoneSubscription != null) {
            zoneSubscription.unsubscribe();
        }
        // Load errors are only logged, and zones keeps its previous value.
        zoneSubscription = circleDataSource.getZones().subscribe(loaded -> {
            zones = loaded;
            activity.runOnUiThread(FragmentRunnable.create(this));
        }, throwable -> Timber.w(throwable, throwable.getMessage()));
    }

    /**
     * Builds one marker per place and per located member, then redraws. The place and member to
     * show on start are taken once there is a map to move.
     */
    void refreshMarkers() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        // Checked once per pass; without a map the start targets stay set for a later pass.
        boolean mapReady = getMap() != null;
        DataStore store = DataStore.from(activity);
        String circleId = store.getActiveGroupId();
        members = new ArrayList<>(store.getUsers(circleId));
        locations.clear();
        // Every queued pulse is dropped here, and pulses are posted again below for members still
        // pending, this time with the new marker objects.
        pulseHandler.removeCallbacksAndMessages(null);

        List<MapItem> items = new ArrayList<>();
        if (zones != null) {
            for (ZoneModel zone : zones) {
                // A place marker has a null user and a set zone; the cluster code tells the two
                // kinds apart by which of these is set.
                items.add(new UserMarker(zone.getLatitude(), zone.getLongitude(), null, null, zone));
                if (mapReady && zone.getId().equals(showZoneOnStart)) {
                    showZoneOnStart = null;
                    zoomToLocation(new LatLng(zone.getLatitude(), zone.getLongitude()));
                }
            }
        }
        for (UserModel user : members) {
            LocationModel location = LocationStore.loadLatestLocationInGroup(store, circleId, user);
            // A member without both coordinates gets no marker and no entry in locations.
            if (location == null || location.getLatitude() == null || location.getLongitude() == null) {
                continue;
            }
            locations.put(user.getId(), location);
            UserMarker marker = new UserMarker(location.getLatitude(), location.getLongitude(),
                    activity.getResources().getDrawable(R.drawable.default_avatar_user), user, null);
            items.add(marker);
            if (!TextUtils.isEmpty(user.getAvatarId())) {
                ImageUtil.getInstance(activity).loadWithId(user.getAvatarId()).thumbSize()
                        .transformToRounded().into(new UserMarkerImageListener(this, marker));
            }
            if (pendingRequests.contains(user.getId())) {
                // A pending member's marker starts pulsing one interval after the redraw.
                pulseHandler.postDelayed(UserMarkerRunnable.create(this, user, marker), PULSE_INTERVAL_MILLIS);
            }
            if (mapReady && user.getId().equals(showUserOnStart)) {
                showUserOnStart = null;
                selectedUserId = user.getId();
                zoomToLocation(new LatLng(location.getLatitude(), location.getLongitude()));
            }
            // Rebuilt from the new location so the selected member's info window follows them.
            if (user.getId().equals(selectedUserId)) {
                selectedMarkerInfo = new LocationItem(location, user.getName());
            }
        }
        clusterItems = items;
        updateMarkers();
    }

    /** Redraws with fresh icons, e.g. after an avatar arrived. */
    void updateMarkers() {
        // Cleared so marker icons are built again, for example with a newly loaded avatar.
        markerStyles.clear();
        GoogleMap map = getMap();
        if (map != null) {
            map.setMyLocationEnabled(locationEnabled);
        }
        refreshOverlays();
    }

    /** Pulses the asked member's marker while the request is pending and the marker is shown. */
    void onUserMarkerReady(UserModel user, UserMarker marker) {
        // The pulse chain ends once the request is no longer pending or the marker is no longer in
        // clusterItems.
        if (!pendingRequests.contains(user.getId()) || clusterItems == null || !clusterItems.contains(marker)) {
            return;
        }
        PulseAnimator animator = userMarkerAnimators.get(user.getId());
        // The fade starts only when not already pulsing, with the count reset to zero.
        if (animator != null && !animator.pulsing) {
            animator.pulseCount = 0;
            animator.pulsing = true;
            animator.fadeOut.start();
        }
        // Posted again each time the conditions hold, so a pending member pulses every 1500 ms.
        pulseHandler.postDelayed(UserMarkerRunnable.create(this, user, marker), PULSE_INTERVAL_MILLIS);
    }

    @Override
    public void onLocationsReady(List<WebSocketLocationProvider> live) {
        for (WebSocketLocationProvider provider : live) {
            // Any live location from a member ends that member's pending request.
            pendingRequests.remove(provider.getLocation().getUserId());
        }
        refreshMarkers();
    }

    @Override
    public void onUserExpired(String userId) {
        // remove returns true only for a member that was pending, so only an asked member triggers
        // the toast, and only while the fragment is attached.
        if (pendingRequests.remove(userId) && getActivity() != null) {
            Toast.makeText(getActivity(), R.string.consistency_warning_box_location_other, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onMemberLocationRequested(String userId) {
        // Recorded even when there are no markers yet, so the next refreshMarkers starts the
        // pulse.
        pendingRequests.add(userId);
        if (clusterItems == null) {
            return;
        }
        for (MapItem item : clusterItems) {
            // The cast holds because refreshMarkers builds every cluster item as a UserMarker.
            UserMarker marker = (UserMarker) item;
            if (marker.user != null && marker.user.getId().equals(userId)) {
                // The first pulse runs at once, not after an interval.
                pulseHandler.post(UserMarkerRunnable.create(this, marker.user, marker));
            }
        }
    }

    /** Back press: drops the member selection; true when there was one. */
    public boolean handleBackPressed(boolean redraw, boolean cancelRequests) {
        return dismissSelection(redraw, cancelRequests);
    }

    public boolean dismissSelection(boolean redraw, boolean cancelRequests) {
        boolean selected = selectedUserId != null;
        selectedUserId = null;
        // With no member selected, the info window falls back to the fixed marker, which may be
        // null.
        selectedMarkerInfo = markerInfo;
        if (cancelRequests) {
            pendingRequests.clear();
        }
        // Redraws only when a selection was dropped or the caller asked for it.
        if (selected || redraw) {
            refreshOverlays();
        }
        return selected;
    }

    /** The member picker button. */
    void onMapClick() {
        MemberPickerDialogFragment picker = new MemberPickerDialogFragment();
        // The target fragment lets the picker reach this fragment once a member is chosen.
        picker.setTargetFragment(this, 0);
        picker.show(getFragmentManager(), "member_picker");
    }

    public void onMemberSelected(UserModel user) {
        selectMember(user);
        // The member is selected first, so the map zooms to their last position while the new one
        // is pending.
        requestMemberLocation(user);
    }

    void onUserClick(UserModel user) {
        requestMemberLocation(user);
    }

    void onUserDialogClick(UserModel user, AlertDialog dialog) {
        dialog.dismiss();
        selectMember(user);
    }

    /** A place's title in the cluster dialog; the text is the place's id. */
    void onTextDialogClick(String zoneId, AlertDialog dialog) {
        dialog.dismiss();
        if (zones != null) {
            for (ZoneModel zone : zones) {
                // There is no break, so if several places share an id, the last match decides the
                // zoom.
                if (zone.getId().equals(zoneId)) {
                    zoomToLocation(new LatLng(zone.getLatitude(), zone.getLongitude()));
                }
            }
        }
    }

    void onProgressComplete(AlertDialog dialog, TextView textView, ProgressBar progressBar) {
        // The request dialog swaps its spinner for the sent text and stays open until OK is
        // pressed.
        progressBar.setVisibility(View.GONE);
        textView.setText(R.string.profile_request_sent);
    }

    private void selectMember(UserModel user) {
        selectedUserId = user.getId();
        LocationModel location = locations.get(user.getId());
        // A member without a location is still selected, but the map neither zooms nor shows an
        // info window.
        if (location != null) {
            selectedMarkerInfo = new LocationItem(location, user.getName());
            zoomToLocation(selectedMarkerInfo.position);
        }
        refreshOverlays();
    }

    /**
     * A member in "anytime" mode is asked live through the web socket; any other member gets a
     * location request through the API.
     */
    private void requestMemberLocation(UserModel user) {
        Activity activity = getActivity();
        // Once detached from the activity, only the live path can run, since pingMember needs an
        // activity.
        Context context = activity != null ? activity : boundContext;
        if (context == null) {
            return;
        }
        String circleId = DataStore.from(context).getActiveGroupId();
        if ("anytime".equals(user.getTrackingMode(circleId))) {
            if (callbacks != null) {
                callbacks.onGroupMemberLocationRequest(user, circleId);
            }
        } else if (activity != null) {
            pingMember(activity, user, circleId);
        }
    }

    private void pingMember(final Activity activity, UserModel user, String circleId) {
        UserModel me = DataStore.from(activity).getCurrentUser();
        // Without a signed-in user no request is sent and no dialog is shown.
        if (me == null) {
            return;
        }
        LinearLayout layout = new LinearLayout(activity);
        int spacing = getResources().getDimensionPixelSize(R.dimen.spacing_medium);
        layout.setPadding(spacing, spacing, spacing, spacing);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        ProgressBar progressBar = new ProgressBar(activity);
        TextView textView = new TextView(activity);
        textView.setText(R.string.profile_history_location_button_request_location);
        textView.setPadding(spacing, 0, 0, 0);
        layout.addView(progressBar);
        layout.addView(textView);
        AlertDialog dialog = new AlertDialog.Builder(activity, DialogHelper.getDialogTheme())
                .setTitle(user.getName())
                .setView(layout)
                .setPositiveButton(android.R.string.ok, DismissClickListener.getInstance())
                .show();
        ProgressCallback done = new ProgressCallback(this, dialog, textView, progressBar);
        // The request goes from the current user to the member for this one circle; on success the
        // dialog shows the sent text, on failure it is dismissed and the error is shown.
        settingsStore.get().execute(new RequestModel(me.getId(), me.getName(), user.getId(), new String[]{circleId}),
                () -> done.accept(null),
                exception -> {
                    dialog.dismiss();
                    ErrorHandler.showError(activity, exception, ErrorHandler.ErrorAction.ZONE, null);
                });
    }

    /** One member selects them; several are listed by place, fullest place first. */
    private boolean onClusterClick(Cluster<MapItem> cluster) {
        ArrayList<UserModel> users = new ArrayList<>();
        List<ZoneModel> clusterZones = new ArrayList<>();
        for (MapItem item : cluster.getItems()) {
            UserMarker marker = (UserMarker) item;
            if (marker.user != null) {
                users.add(marker.user);
            } else if (marker.zone != null) {
                clusterZones.add(marker.zone);
            }
        }
        // For example, one member and two places select the member, places alone zoom to the
        // cluster, and two members open the dialog; returning true marks the click as handled.
        if (users.size() == 1) {
            selectMember(users.get(0));
        } else if (users.isEmpty()) {
            zoomToLocation(cluster.getPosition());
        } else if (getActivity() != null) {
            showClusterDialog(users, clusterZones);
        }
        return true;
    }

    private void showClusterDialog(ArrayList<UserModel> users, List<ZoneModel> clusterZones) {
        Activity activity = getActivity();
        LinearLayout list = new LinearLayout(activity);
        list.setOrientation(LinearLayout.VERTICAL);
        ScrollView scrollView = new ScrollView(activity);
        scrollView.addView(list);
        AlertDialog dialog = new AlertDialog.Builder(activity, DialogHelper.getDialogTheme())
                .setTitle(R.string.map_member_dialog_title)
                .setView(scrollView)
                .create();

        ArrayList<UserModel> outside = new ArrayList<>(users);
        List<Pair<ZoneModel, ArrayList<UserModel>>> places = new ArrayList<>();
        // distanceBetween writes the distance in metres into index 0, so one array serves every
        // pair.
        float[] distance = new float[1];
        for (ZoneModel zone : clusterZones) {
            ArrayList<UserModel> inside = new ArrayList<>();
            for (UserModel user : users) {
                // Every member in a cluster has an entry here, because refreshMarkers builds a
                // member marker only after storing its location.
                LocationModel location = locations.get(user.getId());
                android.location.Location.distanceBetween(zone.getLatitude(), zone.getLongitude(),
                        location.getLatitude(), location.getLongitude(), distance);
                // For example, a member 80 m from a place with a 100 m radius counts as inside it.
                if (distance[0] <= zone.getRadius()) {
                    inside.add(user);
                }
            }
            // A member inside two overlapping places is listed under both and is left out of
            // outside.
            outside.removeAll(inside);
            places.add(Pair.create(zone, inside));
        }
        // Places are ordered by ZoneUserCountComparator before the rows are added.
        Collections.sort(places, new ZoneUserCountComparator(this));

        int spacing = getResources().getDimensionPixelSize(R.dimen.spacing_medium);
        for (Pair<ZoneModel, ArrayList<UserModel>> place : places) {
            TextView title = new TextView(activity);
            title.setPadding(spacing, spacing, spacing, 0);
            title.setText(place.first.getTitle());
            // Tapping a place title closes the dialog and zooms to that place.
            title.setOnClickListener(TextDialogClickListener.create(this, place.first.getId(), dialog));
            list.addView(title);
            for (UserModel user : place.second) {
                list.addView(memberRow(activity, list, user, dialog));
            }
        }
        // Members who are in none of the cluster's places come last.
        for (UserModel user : outside) {
            list.addView(memberRow(activity, list, user, dialog));
        }
        dialog.show();
    }

    private View memberRow(Activity activity, ViewGroup parent, UserModel user, AlertDialog dialog) {
        View row = LayoutInflater.from(activity).inflate(R.layout.map_member_dialog_cell, parent, false);
        ((TextView) row.findViewById(R.id.name)).setText(user.getName());
        if (!TextUtils.isEmpty(user.getAvatarId())) {
            ImageUtil.getInstance(activity).loadWithId(user.getAvatarId())
                    .withDefault(R.drawable.default_avatar_user).transformToRounded()
                    .into((ImageView) row.findViewById(R.id.image));
        }
        TrackingModeIndicator indicator = (TrackingModeIndicator) row.findViewById(R.id.tracking_mode_indicator);
        indicator.setMember(user);
        // Tapping the tracking-mode indicator asks for the member's location.
        indicator.setOnClickListener(UserClickListener.create(this, user));
        // Tapping the rest of the row closes the dialog and selects the member.
        row.setOnClickListener(UserDialogClickListener.create(this, user, dialog));
        return row;
    }
}
