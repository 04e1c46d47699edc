/*
 * Wraps the Play Services map fragment with a custom location button, a satellite toggle, zone
 * circles, clustered user and zone markers, and fused location tracking. onCreateView adds the
 * controls, and onActivityCreated applies padding and requests the map. setupMap then redraws
 * overlays, installs the camera listener, notifies mapUpdateListener and, outside onMapReady,
 * starts the location client, whose fixes land in lastLocation and mapUpdateListener. Following
 * mode, switched on by enableLocationFollow, is switched off by the first camera change that is
 * neither pending nor ignored. Owners set clusterItems, selectedMarkerInfo and clusterListener,
 * then call refreshOverlays, which reads them on the UI thread.
 */
package net.zalmevex.android.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.location.Location;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import net.zalmevex.android.activities.GroupActivity;
import net.zalmevex.android.activities.SimpleMapActivity;
import net.zalmevex.android.beta.R;
import net.zalmevex.android.model.UserModel;
import net.zalmevex.android.model.ZoneModel;
import net.zalmevex.android.persistance.DataStore;
import net.zalmevex.android.ui.map.DistanceClusterer;
import net.zalmevex.android.ui.map.LocationItem;
import net.zalmevex.android.ui.map.MapItem;
import net.zalmevex.android.ui.map.PulseAnimator;
import net.zalmevex.android.ui.map.UserMarker;
import net.zalmevex.android.ui.map.AvatarStackDrawable;
import net.zalmevex.android.ui.widget.RelativeTimeTextView;
import net.zalmevex.android.util.common.AppUtils;
import timber.log.Timber;

/**
 * Displays a map view. This is a wrapper around the GoogleMap Fragment
 * such that we can store a reference to the map, show a custom
 * location button and also support using the user's
 * location for centering the map view.
 *
 */
public class MapFragment extends SupportMapFragment
        implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener,
        OnMapReadyCallback {

	// If this flag is set to true, we are currently changing the map and will ignore any changes to the map view.
    boolean ignoreCamera = false;

    /**
     * Read only when setupMap runs, so it has to be true before the map becomes ready for the
     * button to be shown.
     */
    public boolean showLocationButton = false;
    /**
     * When true, onConnected animates the camera to the last known location even if following mode
     * is off.
     */
    boolean centerOnLocation;
    /**
     * True from enableLocationFollow until a camera change that was not pending; while true,
     * onConnected skips the selected-marker zoom and centers on the device instead.
     */
    private boolean followingLocation;
    /**
     * Zoom that animateToLocation raises the camera to when it is zoomed out by more than 0.3
     * levels; closer zooms are kept.
     */
    private float zoomLevel = 14;
    /**
     * Most recent fix from onLocationChanged; it may be null when the fused provider had no last
     * location, and LocationButtonListener then skips its zoom.
     */
    Location lastLocation;
    /**
     * Converted to milliseconds for the location request, so 5 seconds gives an interval of 5000
     * ms.
     */
    private int updateIntervalSeconds = 5;

    /**
     * Receives the map from each setupMap call that has a map, and only non-null locations from
     * onLocationChanged.
     */
    public MapUpdateListener mapUpdateListener;
    /**
     * Called first on every camera change, before the fragment's own following and clustering
     * logic.
     */
    GoogleMap.OnCameraChangeListener cameraListener;

    private ToggleButton satelliteToggle;
    private ImageButton locationButton;
    /**
     * When set, a click on the location button calls this instead of zooming to lastLocation;
     * following is enabled either way.
     */
    View.OnClickListener locationButtonListener;
    /**
     * Built lazily by ensureLocationClient with this fragment as connection and location callback;
     * disconnected in onStop and when following is cancelled.
     */
    GoogleApiClient locationClient;
    /**
     * Handed to the cluster manager only when the manager is created, so it has to be assigned
     * before the first refreshOverlays run.
     */
    ClusterManager.OnClusterClickListener<MapItem> clusterListener;

    /**
     * Starts as an empty rectangle, so onActivityCreated has padding to apply unless setMapPadding
     * stored null.
     */
    Rect mapPadding = new Rect(0, 0, 0, 0);

    /**
     * Caches the rendered icon and anchor per cluster, so onBeforeClusterRendered builds each
     * bitmap once; cleared in onMapReady.
     */
    HashMap<Cluster<MapItem>, MarkerStyle> markerStyles = new HashMap<>();
    /**
     * Set by addMapControls, which setupMap runs before refreshOverlays when the controls are
     * missing; until then they are 0.
     */
    private int circleColor, circleFillColor, circleStrokeWidth;
    /**
     * Clustering algorithm; its viewWidth and viewHeight are refreshed from the fragment view on
     * each camera change.
     */
    private DistanceClusterer clusterDimensions;
    ClusterManager<MapItem> clusterManager;
    /**
     * Replaces the cluster manager's items on each refreshOverlays; null leaves the previously
     * added items in place.
     */
    Collection<MapItem> clusterItems;

    /**
     * Drives the extra default marker drawn in refreshOverlays, the zoom on setup and on connect,
     * and the info window contents.
     */
    LocationItem selectedMarkerInfo;


    /**
     * Reset to null whenever the map is cleared, because map.clear() removes every marker; the
     * camera listener touches it only when non-null.
     */
    private Marker locationCircle;

    /**
     * Keeps track of whether or not the map and map controls are being set up.
     */
    private boolean initializing = false;

    /**
     * Keeps track of whether or not we are currently animating the camera, in response to the user pressing the
     * location button or anything else. This is used for managing the {@link #followingLocation} variable.
     */
    private boolean pendingCameraMove = false;

    /**
     * One PulseAnimator per user id, kept across re-renders so the same animator is retargeted to
     * each new marker for that user.
     */
    HashMap<String, PulseAnimator> userMarkerAnimators = new HashMap<>();



    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without Play Services there is no map and there are no controls, so padding and the map
        // callback are skipped.
        if (!AppUtils.isPlayServicesAvailable(getActivity())) {
            return;
        }


        // Applies padding that setMapPadding stored before the map existed.
        if (mapPadding != null) {
            getMap().setPadding(
                    mapPadding.left,
                    mapPadding.top,
                    mapPadding.right,
                    mapPadding.bottom);
        }

        // This path calls setupMap directly, so initializing stays false: the selected marker is
        // zoomed to and the location client is started. The fragment's own onMapReady(map) skips both.
        getMapAsync(new OnMapReadyCallback() {
            @Override
            public final void onMapReady(GoogleMap map) {
                setupMap(map);
            }
        });
    }

    @Override
    public final void onStart() {
        super.onStart();
    }

    @Override
    public final void onStop() {
        super.onStop();
        // Updates are removed only while connected, since the fused API needs a connected client;
        // disconnect runs regardless.
        if (locationClient != null) {
            if (locationClient.isConnected()) {
                LocationServices.FusedLocationApi.removeLocationUpdates(locationClient, this);
            }
            locationClient.disconnect();
        }
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup parent, Bundle savedInstanceState) {
        ViewGroup v = (ViewGroup) super.onCreateView(layoutInflater, parent, savedInstanceState);
        // Controls are added only when Play Services is available; otherwise the plain map view is
        // returned.
        if (AppUtils.isPlayServicesAvailable(getActivity())) {
            addMapControls(v);
        }
        return v;
    }

    private void addMapControls(ViewGroup container) {
        locationButton = new ImageButton(getActivity());
        locationButton.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        locationButton.setBackgroundResource(R.drawable.btn_ics_style);
        locationButton.setImageResource(R.drawable.map_my_location);
        // Stays hidden until setupMap finds showLocationButton true.
        locationButton.setVisibility(View.GONE);
        locationButton.setOnClickListener(LocationButtonListener.create(this));

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.TOP | Gravity.END;
        layoutParams.rightMargin = getResources().getDimensionPixelSize(R.dimen.map_button_spacing);
        layoutParams.topMargin = getResources().getDimensionPixelSize(R.dimen.map_button_spacing);
        container.addView(locationButton, layoutParams);

        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Inflating with the container as root attaches the layout and returns the container
        // itself, so the toggle is found by searching the container.
        View view = inflater.inflate(R.layout.map_satellite_button, container);
        satelliteToggle = (ToggleButton) view.findViewById(R.id.button);

        // Empty labels leave only the state drawable visible.
        satelliteToggle.setTextOff("");
        satelliteToggle.setTextOn("");
        int spacing = getResources().getDimensionPixelSize(R.dimen.spacing_small);

        LayerDrawable onLayers = new LayerDrawable(new Drawable[] {
                getResources().getDrawable(R.drawable.btn_ics_style), getResources().getDrawable(R.drawable.icon_satellite_blue)
        });
        LayerDrawable offLayers = new LayerDrawable(new Drawable[] {
                getResources().getDrawable(R.drawable.btn_ics_style), getResources().getDrawable(R.drawable.icon_satellite_grey)
        });

        // Insets the icon layer by the small spacing on all four sides, so it sits inside the
        // button background.
        onLayers.setLayerInset(1, spacing, spacing, spacing, spacing);
        offLayers.setLayerInset(1, spacing, spacing, spacing, spacing);

        StateListDrawable listDrawable = new StateListDrawable();
        listDrawable.addState(new int[] { android.R.attr.state_checked }, onLayers);
        // A StateListDrawable uses the first matching state, and an empty state set matches
        // everything, so this fallback must be added after the checked state.
        listDrawable.addState(new int[0], offLayers);
        satelliteToggle.setBackgroundDrawable(listDrawable);

        satelliteToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                GoogleMap map = getMap();
                if (map != null) {
                    // satellite imagery when checked, normal map otherwise
                    map.setMapType(isChecked ? 2 : 1);
                }
            }
        });

        Resources resources = getResources();
        circleColor = resources.getColor(R.color.zalmevex_blue_4_base);
        // Same hue as the stroke at alpha 40 of 255, roughly 16 percent opaque.
        circleFillColor = Color.argb(40, Color.red(circleColor), Color.green(circleColor), Color.blue(circleColor));
        circleStrokeWidth = Math.round(resources.getDimension(R.dimen.fences_location_indicator_circle_border));
    }

    /**
     * pendingCameraMove lets the next camera change pass without cancelling following; the camera
     * listener resets it after that one change.
     */
    public final void enableLocationFollow() {
        followingLocation = true;
        pendingCameraMove = true;
    }

    public final void refreshOverlays() {
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        // Map calls must happen on the UI thread; runOnUiThread runs the task at once when already
        // on it and posts it otherwise.
        activity.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                try {
                    GoogleMap map = getMap();
                    if (map == null) {
                        return;
                    }
                    locationCircle = null;

                    // Redraw the zone circles
                    map.clear();
                    for (ZoneModel zone : DataStore.from(getActivity()).getZonesForActiveCircle()) {
                        LatLng loc = new LatLng(
                                zone.getLatitude(), zone.getLongitude());
                        // The radius goes through intValue, so a fractional radius such as 150.7
                        // is drawn as 150 meters.
                        CircleOptions circleOptions = new CircleOptions()
                                .center(loc)
                                .radius((double) zone.getRadius().intValue())
                                .strokeColor(circleColor)
                                .fillColor(circleFillColor)
                                .strokeWidth((float) circleStrokeWidth);
                        getMap().addCircle(circleOptions);
                    }

                    // Created once, on the first refresh that has a map; the renderer's
                    // constructor reads clusterManager, so the field is assigned before
                    // setRenderer.
                    if (clusterManager == null) {
                        clusterDimensions = new DistanceClusterer(
                                getActivity().getResources().getDisplayMetrics().densityDpi);
                        clusterManager = new ClusterManager<>(getActivity(), getMap());
                        clusterManager.setAlgorithm(clusterDimensions);
                        clusterManager.setRenderer(new ZoneClusterRenderer());
                        // Routes marker taps through the cluster manager, so cluster click
                        // handling receives them.
                        getMap().setOnMarkerClickListener((GoogleMap.OnMarkerClickListener)
                                clusterManager);
                        clusterManager.setOnClusterClickListener(clusterListener);
                    }

                    if (clusterItems != null) {
                        clusterManager.clearItems();
                        clusterManager.addItems(clusterItems);
                    }
                    // Re-renders the cluster markers, which map.clear() above removed.
                    clusterManager.cluster();

                    // Drawn after clustering as a plain default marker; a selection that is not
                    // visible adds nothing.
                    if (selectedMarkerInfo != null && selectedMarkerInfo.visible) {
                        map.addMarker(new MarkerOptions()
                                .position(selectedMarkerInfo.position));
                    }
                } catch (Exception ex) {
                    // A failure during the redraw is logged and the remaining steps are skipped
                    // rather than crashing the UI thread.
                    Timber.w(ex, ex.getMessage());
                }
            }
        });
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Re-renders markers on return to the foreground; nothing happens until the first
        // refreshOverlays has created the manager.
        if (clusterManager != null) {
            clusterManager.cluster();
        }
    }

    private void setupMap(GoogleMap map) {
        if (map != null) {
            // Adds the button and toggle if onCreateView did not.
            if (locationButton == null) {
                addMapControls((ViewGroup) getView());
            }
            // On the UI thread the redraw runs synchronously, so the cluster manager normally
            // exists by the next check.
            refreshOverlays();

            if (clusterManager != null) {
                // The map sends info window requests to the marker manager, which passes markers
                // of the cluster collection to ZoneInfoWindowAdapter.
                map.setInfoWindowAdapter((GoogleMap.InfoWindowAdapter)
                        clusterManager.getMarkerManager());
                clusterManager.getMarkerCollection().setOnInfoWindowAdapter(new ZoneInfoWindowAdapter());
            }
            map.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
                @Override
                public void onCameraChange(CameraPosition cameraPosition) {
                    if (cameraListener != null) {
                        cameraListener.onCameraChange(cameraPosition);
                    }

                    // A camera change the fragment did not start, and that ignoreCamera does not
                    // mask, stops following, ends location updates and turns the own-location icon
                    // grey.
                    if (followingLocation && !pendingCameraMove && !ignoreCamera) {
                        followingLocation = false;
                        try {
                            if (locationClient != null) {
                                if (locationClient.isConnected()) {
                                    LocationServices.FusedLocationApi.removeLocationUpdates(locationClient, MapFragment.this);
                                }
                                locationClient.disconnect();
                            }
                        } catch (Exception ex) {
                        }
                        if (locationCircle != null) {
                            synchronized (locationCircle) {
                                locationCircle.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.own_location_indicator_grey));
                            }
                        }
                    }
                    // Cleared after every change, so a pending move shields only one camera
                    // change.
                    pendingCameraMove = false;

                    // Gives the clusterer the current view size before it reclusters for the new
                    // camera.
                    if (clusterDimensions != null && getView() != null) {
                        clusterDimensions.viewHeight = getView().getHeight();
                        clusterDimensions.viewWidth = getView().getWidth();
                    }
                    if (clusterManager != null) {
                        clusterManager.onCameraChange(cameraPosition);
                    }
                }
            });

            if (showLocationButton) {
                locationButton.setVisibility(View.VISIBLE);
            }

            // Notified after overlays and listeners are in place, so the owner can use the map
            // right away.
            if (mapUpdateListener != null) {
                mapUpdateListener.onMapReady(map);
            }

            // Skipped while onMapReady(map) is running.
            if (!initializing) {
                if (selectedMarkerInfo != null) {
                    zoomToLocation(selectedMarkerInfo.position);
                }
                ensureLocationClient();
            }

            // The built-in compass, zoom, toolbar, indoor picker and location button are turned
            // off; the fragment supplies its own controls.
            UiSettings mapUI = map.getUiSettings();
            mapUI.setIndoorLevelPickerEnabled(false);
            mapUI.setMapToolbarEnabled(false);
            mapUI.setMyLocationButtonEnabled(false);
            mapUI.setCompassEnabled(false);
            mapUI.setZoomControlsEnabled(false);
        }
    }

    public final void ensureLocationClient() {
        boolean wantsLocation;
        // Location is wanted when a GroupActivity's pager adapter says so. Any other activity,
        // including a GroupActivity without an adapter, qualifies only if it is a
        // SimpleMapActivity, and a detached fragment never does.
        if (getActivity() != null) {
            if (getActivity() instanceof GroupActivity &&
                    ((GroupActivity) getActivity()).pagerAdapter != null) {
                wantsLocation = ((GroupActivity)  getActivity()).pagerAdapter.shouldShowLocation();
            } else {
                wantsLocation = getActivity() instanceof SimpleMapActivity;
            }
        } else {
            wantsLocation = false;
        }

        if (wantsLocation && getActivity() != null) {
            // The client is built once and reused across stops and restarts.
            if (locationClient == null) {
                locationClient = new GoogleApiClient.Builder(getActivity())
                        .addConnectionCallbacks(this)
                        .addOnConnectionFailedListener(this)
                        .addApi(LocationServices.API)
                        .build();
            }

            // A successful connection leads to onConnected, which requests the updates.
            if (!locationClient.isConnected()) {
                locationClient.connect();
            }
        }
    }

    @Override
    public final void onConnected(Bundle bundle) {
        // During onMapReady only the update request below runs; otherwise the last known fix,
        // which may be null, is first pushed through onLocationChanged.
        if (!initializing) {
            Location location = LocationServices.FusedLocationApi.getLastLocation(locationClient);
            onLocationChanged(location);
            // With following on, the selected-marker zoom is skipped, so the camera goes to the
            // device location instead.
            if (selectedMarkerInfo != null && !followingLocation) {
                zoomToLocation(selectedMarkerInfo.position);
            }
            if (location != null && (followingLocation || centerOnLocation)) {
                animateToLocation(new LatLng(location.getLatitude(), location.getLongitude()));
            }
        }

        // High-accuracy updates every updateIntervalSeconds; each fix arrives at
        // onLocationChanged.
        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval((long) (1000 * updateIntervalSeconds));

        LocationServices.FusedLocationApi.requestLocationUpdates(locationClient, locationRequest, this);
    }

    @Override
    public final void onConnectionSuspended(int cause) {

    }

    public final void animateToLocation(LatLng latLng) {
        GoogleMap map = getMap();
        if (map != null) {
            float zoom = map.getCameraPosition().zoom;
            float targetZoom;
            // Only zooms in. At zoom 10 the target becomes 14; at 13.8 the 0.2 gap is within 0.3,
            // so 13.8 is kept; at 16 the closer zoom is kept.
            if (!(zoom > zoomLevel) && Math.abs(zoom - zoomLevel) > .3) {
                targetZoom = zoomLevel;
            } else {
                targetZoom = zoom;
            }
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, targetZoom));
        }
    }

    public final void zoomToLocation(LatLng latLng) {
        GoogleMap map = getMap();
        if (map != null) {
            // Unlike animateToLocation, this always uses zoom 15, zooming out if the map was
            // closer.
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));
        }
    }

    @Override
    public final void onLocationChanged(Location location) {
        // Stored even when null, which clears the previous fix; the listener hears only real
        // locations.
        lastLocation = location;
        if (mapUpdateListener != null && lastLocation != null) {
            mapUpdateListener.onLocationChanged(location);
        }
    }

    @Override
    public final void onConnectionFailed(ConnectionResult connectionResult) {
    }

    /**
     * Stored so onActivityCreated can apply it if the map is not ready yet. padding must not be
     * null once getMap() returns a map.
     */
    public final void setMapPadding(Rect padding) {
        mapPadding = padding;
        if (getMap() != null) {
            getMap().setPadding(padding.left, padding.top, padding.right, padding.bottom);
        }
    }

    @Override
    public final void onMapReady(GoogleMap map) {
        // Cached icons are dropped so that markers on this map are rendered afresh.
        markerStyles.clear();
        initializing = true;
        setupMap(map);
        initializing = false;
    }

    /**
     * Cached look for one cluster: the bitmap icon and its anchor as fractions of the icon's width
     * and height.
     */
    private static final class MarkerStyle {
        BitmapDescriptor icon;
        float anchorU, anchorV;
    }

    /**
     * Draws every cluster, single items included, as a bitmap built from inflated marker layouts;
     * the inflated views and pre-rendered zone bitmaps are shared and changed on each render.
     */
    private final class ZoneClusterRenderer extends DefaultClusterRenderer<MapItem> {
        private ViewGroup singleMarkerZoneView;
        private ViewGroup singleMarkerView;
        private ViewGroup multiMarkerView;

        private ImageView singleIcon;
        private ImageView multiIcon;
        private TextView badgeView;

        private final int profileImageSize;

        private Bitmap fullBitmap;

        private Bitmap halfBitmap;
        private int smallSpacing, mediumSpacing;

        @SuppressLint("InflateParams")
        public ZoneClusterRenderer() {
            // Needs clusterManager already assigned, as refreshOverlays does before constructing
            // the renderer.
            super(MapFragment.this.getActivity(), MapFragment.this.getMap(), clusterManager);
            // Inflated without a parent, hence the lint suppression; these views are never
            // attached and are drawn into bitmaps by hand.
            singleMarkerZoneView = (ViewGroup) getActivity().getLayoutInflater().inflate(R.layout.single_map_zone_marker, null);
            singleMarkerView = (ViewGroup) getActivity().getLayoutInflater().inflate(R.layout.single_map_marker, null);
            multiMarkerView = (ViewGroup) getActivity().getLayoutInflater().inflate(R.layout.multi_map_marker, null);

            singleIcon = (ImageView) singleMarkerView.findViewById(R.id.image);
            multiIcon = (ImageView) multiMarkerView.findViewById(R.id.image);
            badgeView = (TextView) multiMarkerView.findViewById(R.id.badge);

            profileImageSize = (int) getResources().getDimension(R.dimen.custom_profile_image);
            smallSpacing = (int) getResources().getDimension(R.dimen.spacing_small);
            mediumSpacing = (int) getResources().getDimension(R.dimen.spacing_medium);

            LayoutInflater inflater = getActivity().getLayoutInflater();
            View fullImage = inflater.inflate(R.layout.single_map_zone_marker,
                    null).findViewById(R.id.image);
            // Detached views need an explicit layout before draw; the full zone image is rendered
            // once into a transparent square bitmap.
            fullImage.layout(0, 0, profileImageSize, profileImageSize);
            fullBitmap = Bitmap.createBitmap(profileImageSize, profileImageSize, Bitmap.Config.ARGB_8888);
            fullBitmap.eraseColor(0);
            Canvas canvas = new Canvas(fullBitmap);
            fullImage.draw(canvas);

            View halfImage = inflater.inflate(R.layout.single_map_zone_marker_half_width,
                    null).findViewById(R.id.image);
            halfImage.layout(0, 0, profileImageSize / 2, profileImageSize);
            // Half width uses integer division, so a 45-pixel size gives a 22-pixel-wide bitmap.
            halfBitmap = Bitmap.createBitmap(profileImageSize / 2, profileImageSize, Bitmap.Config.ARGB_8888);
            halfBitmap.eraseColor(0);
            canvas = new Canvas(halfBitmap);
            halfImage.draw(canvas);
        }

        @Override
        protected final void onClusterRendered(Cluster<MapItem> cluster,
                Marker marker) {
            super.onClusterRendered(cluster, marker);

            // Any exception, such as an item that is not a UserMarker, is caught and ignored, so
            // the marker stays rendered.
            try {
            // Only single-item clusters get a pulse animator, keyed by the first item's user.
            if (cluster.getSize() == 1) {
                UserModel user = null;
                for (MapItem item : cluster.getItems()) {
                    user = ((UserMarker) item).user;
                    break;
                }

                if (user != null) {
                    // Markers are recreated on each render, so an existing animator is pointed at
                    // the new marker instead of starting another one.
                    if (userMarkerAnimators.containsKey(user.getId())) {
                        PulseAnimator animator = userMarkerAnimators.get(user.getId());
                        animator.fadeOut.setTarget(marker);
                        animator.fadeIn.setTarget(marker);

                    } else {
                        PulseAnimator animator = new PulseAnimator(marker);
                        userMarkerAnimators.put(user.getId(), animator);
                    }
                }
            }
            } catch (Exception ex) {
            }

        }

        @Override
        protected final void onBeforeClusterRendered(Cluster<MapItem> cluster, MarkerOptions markerOptions) {
            Activity activity = getActivity();
            // Once detached, the marker keeps its default options.
            if (activity == null) return;

            MarkerStyle style;
            // A cached style skips all layout and bitmap work.
            if (markerStyles.containsKey(cluster)) {
                style = markerStyles.get(cluster);
            } else {
                List<Drawable> profileImages = new ArrayList<>(Math.min(4, cluster.getSize()));
                Drawable icon;

                int largeSize = profileImageSize;
                int smallSize = profileImageSize;

                boolean foundUser = false;
                boolean foundZone = false;

                int userCount = 0;

                // The first pass only counts users and notes whether any item carries a zone.
                for (MapItem m : cluster.getItems()) {
                    UserMarker userMarker = (UserMarker) m;
                    if (userMarker.user != null) {
                        userCount++;
                        foundUser = true;
                    }
                    if (userMarker.zone != null) {
                        foundZone = true;
                    }
                }

                if (foundUser) {
                    for (MapItem m : cluster.getItems()) {
                        UserMarker userMarker = (UserMarker) m;
                        // Up to four avatars, or three when a zone is present, which leaves a slot
                        // for the zone image.
                        if ((foundZone && profileImages.size() == 3)
                                || profileImages.size() == 4) {
                            break;
                        }
                        // Items carrying a zone add no avatar even if they also have a user; each
                        // avatar drawable gets square bounds of profileImageSize.
                        if (userMarker.zone == null) {
                            icon = userMarker.icon;
                            icon.setBounds(0, 0, largeSize, smallSize);
                            profileImages.add(icon);
                        }
                    }
                }

                // One avatar pairs with the half-width zone image and several with the full one;
                // for example, 5 users and a zone give 3 avatars plus the full image. A zone alone
                // adds nothing here.
                if (profileImages.size() == 1 && foundZone) {
                    icon = new BitmapDrawable(activity.getResources(), halfBitmap);
                    icon.setBounds(0, 0, smallSize / 2, smallSize);
                    profileImages.add(icon);
                } else if (profileImages.size() > 1 && foundZone) {
                    icon = new BitmapDrawable(activity.getResources(), fullBitmap);
                    icon.setBounds(0, 0, smallSize, smallSize);
                    profileImages.add(icon);
                }

                Drawable drawable = new AvatarStackDrawable(profileImages, foundZone);
                drawable.setBounds(0, 0, smallSize, smallSize);

                ViewGroup markerView;
                // The multi layout needs more than one item and at least one user; a lone user
                // uses the single layout, and items with no user use the zone layout, leaving the
                // stack drawable unused.
                if (cluster.getSize() > 1 && foundUser) {
                    multiIcon.setImageDrawable(drawable);
                    markerView = multiMarkerView;
                    if (userCount > 1) {
                        badgeView.setVisibility(View.VISIBLE);
                        badgeView.setText(String.valueOf(userCount));
                    } else {
                        // INVISIBLE hides the badge but keeps its space, so the layout size does
                        // not change.
                        badgeView.setVisibility(View.INVISIBLE);
                    }
                } else  {
                    if (foundUser) {
                        singleIcon.setImageDrawable(drawable);
                        markerView = singleMarkerView;
                    } else {
                        markerView = singleMarkerZoneView;
                    }
                }

                // MeasureSpec.UNSPECIFIED as a spec lets the view take its natural size, which
                // then sizes the bitmap.
                markerView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                int measuredWidth = markerView.getMeasuredWidth();
                int measuredHeight = markerView.getMeasuredHeight();
                markerView.layout(0, 0, measuredWidth, measuredHeight);

                Bitmap iconBitmap = Bitmap.createBitmap(measuredWidth, measuredHeight, Bitmap.Config.ARGB_8888);
                iconBitmap.eraseColor(0);
                Canvas canvas = new Canvas(iconBitmap);
                markerView.draw(canvas);


                style = new MarkerStyle();
                style.icon = BitmapDescriptorFactory.fromBitmap(iconBitmap);
                // With several users the anchor is the center of the area left after trimming
                // smallSpacing from the width and mediumSpacing from the height: width 100 and
                // spacing 8 give (100 - 8) / 2 / 100 = 0.46. Otherwise the icon is centered.
                if (userCount > 1) {
                    style.anchorU = ((float) measuredWidth - smallSpacing) / 2f / measuredWidth;
                    style.anchorV = ((float) measuredHeight - mediumSpacing) / 2f / measuredHeight;
                } else {
                    style.anchorU = .5f;
                    style.anchorV = .5f;
                }
                markerStyles.put(cluster, style);

            }
            markerOptions.icon(style.icon);
            markerOptions.anchor(style.anchorU, style.anchorV);
        }

        /**
         * Returning true sends even single items through the cluster rendering hooks, so they get
         * the custom icons and animators.
         */
        @Override
        protected final boolean shouldRenderAsCluster(Cluster cluster) {
            return true;
        }
    }

    private final class ZoneInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
        @Override
        public final View getInfoWindow(Marker marker) {
            // Use default InfoWindow frame
            return null;
        }

        /**
         * Contents always come from selectedMarkerInfo, whichever marker was tapped; returning
         * null falls back to the default contents.
         */
        @Override
        public final View getInfoContents(Marker marker) {
            Activity activity = getActivity();
            if (activity == null || selectedMarkerInfo == null || selectedMarkerInfo.location == null)
                return null;

            View v = getLayoutInflater(null).inflate(R.layout.custom_info_window, null);
            ((TextView) v.findViewById(R.id.title)).setText(selectedMarkerInfo.label);
            ((TextView) v.findViewById(R.id.content)).setText(selectedMarkerInfo.location.getAddressMedium());
            RelativeTimeTextView relativeTimeTextView = (RelativeTimeTextView) v.findViewById(R.id.datetime);
            relativeTimeTextView.setDate(selectedMarkerInfo.location.getMeasuredOrDate());
            relativeTimeTextView.autoUpdate = false;
            return v;
        }
    }

    /**
     * Lets the owner receive the ready map and each non-null location fix.
     */
    public interface MapUpdateListener {
        void onLocationChanged(Location location);
        void onMapReady(GoogleMap map);
    }

}
