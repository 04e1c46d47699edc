/*
 * Wraps a Google map fragment with a fused-location client and draws stored zones as circles with
 * markers. After the activity is created, it connects the client and sets up the map's padding,
 * info windows, UI settings and zones, and it can center the camera on a selected zone. On
 * connection, the last known location goes through onLocationChanged, the camera may center on it,
 * and periodic high-accuracy updates are requested. Each update can move the camera and is passed
 * to the FragmentListener. onCreateView places the map inside a frame that adds a my-location
 * button and reports each touch to a settle listener.
 */
package net.zalmevex.android.fragments;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.location.Location;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.List;

import net.zalmevex.android.FamilonetApplication;
import net.zalmevex.android.beta.R;
import net.zalmevex.android.model.ZoneModel;
import net.zalmevex.android.persistance.DataStore;
import net.zalmevex.android.places.FenceEditFragment;
import net.zalmevex.android.ui.LocationServiceHelper;
import net.zalmevex.android.util.common.AppUtils;

// **************************************************************************************** LocationMapFragment
// A map fragment managing basic location functionality and operations like moving the camera to an initial position.
// followLocationUpdates determines whether the camera should always move to the most recent location update or not.
// singleZone will display only that zone on the map.
// selectedZone determines the initial center of the camera and is left out when drawing the zones.
//
public final class LocationMapFragment extends SupportMapFragment implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {
    /**
     * Created only when Play services are available, so it stays null otherwise; onDestroyView
     * checks for that.
     */
    private GoogleApiClient apiClient;
    /**
     * Source of the stored zones and of the setting the location button reads. It is assigned in
     * onActivityCreated, so both uses depend on that callback having run.
     */
    private DataStore dataStore;

    /**
     * Created in onCreateView and kept hidden until onActivityCreated shows it when
     * myLocationEnabled is set.
     */
    private ImageButton locationButton;

    /**
     * onMapReady fires at the end of onActivityCreated's setup; onLocationChanged fires per fix
     * only while locationUpdatesEnabled is true.
     */
    public interface FragmentListener {
        void onLocationChanged(Location location);
        void onMapReady(GoogleMap map);
    }

    /**
     * When false, onLocationChanged neither moves the camera nor notifies the listener;
     * stopLocationUpdates clears it.
     */
    public boolean locationUpdatesEnabled = true;
    /**
     * Read from the arguments in onCreate: newInstance stores false, and a missing argument yields
     * true.
     */
    private boolean gesturesEnabled = true; // map UI interaction?
    public boolean compassEnabled = true;

    public boolean centerOnConnect  = true;         // Center on the last known location on connect
    /**
     * Only has an effect while locationUpdatesEnabled is true.
     */
    public boolean followLocationUpdates = true;    // Follow upcoming location updates

    /**
     * Used by every camera move: the selected zone, the first fix, followed updates and the
     * location button.
     */
    public float zoomLevel = 14;                    // Default zoom level
    /**
     * Besides the blue dot and the custom button, this keeps updates requested in onConnected even
     * when locationUpdatesEnabled is false.
     */
    public boolean myLocationEnabled = true;


    /**
     * Sets the camera center during setup, and drawZones skips any stored zone whose id matches
     * it.
     */
    public ZoneModel selectedZone;
    /**
     * When set, drawZones draws only this zone and ignores the data store.
     */
    public ZoneModel singleZone;

    /**
     * Applied to the map in onActivityCreated only when it is non-null.
     */
    public Rect mapPadding;
    /**
     * Converted to milliseconds for the request, for example 5 becomes 5000 ms.
     */
    public int locationIntervalSeconds = 5;

    public FragmentListener listener;
    /**
     * Its onSettled is called by TouchInterceptFrame for every dispatched touch event.
     */
    public FenceEditFragment.MapSettleListener touchListener;
    /**
     * When set, it replaces the button's default camera animation; the location-service dialogs
     * are still checked first.
     */
    public View.OnClickListener clickListener;

    /**
     * Written by onConnected and by each update; it may be null when the provider has no fix.
     */
    public Location lastLocation;

    /**
     * Derived in onActivityCreated from the stroke color with alpha 40 of 255, about 16% opacity.
     */
    private int circleFillColor;
    private int circleStrokeColor;
    private int circleBorderWidth;

    // ***********************************************************************************************
    // FRAGMENT MANAGEMENT
    // ***********************************************************************************************

    public static LocationMapFragment newInstance() {
        // Arguments survive fragment recreation, so onCreate restores the disabled-gesture setting
        // each time.
        Bundle args = new Bundle();
        args.putBoolean("args-gesturesenabled", false);

        LocationMapFragment fragment = new LocationMapFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A fragment built without arguments keeps the default of true.
        if (getArguments() != null)
        {
            gesturesEnabled = getArguments().getBoolean("args-gesturesenabled", true);
        }
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The cast requires the host application to be a FamilonetApplication.
        dataStore = DataStore.from((FamilonetApplication)getActivity().getApplication());

        // Connecting to Location Service
        if (AppUtils.isPlayServicesAvailable(getActivity())) {
            apiClient = new GoogleApiClient.Builder(getActivity())
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();

            // Connecting is asynchronous: onConnected runs later, so the map setup below happens
            // before any location is known.
            apiClient.connect();

            if (mapPadding != null) {
                GoogleMap map = getMap();
                map.setPadding(mapPadding.left, mapPadding.top, mapPadding.right, mapPadding.bottom);
            }

            GoogleMap map = getMap();
            // Removes shapes already on the map so drawZones below starts from an empty map.
            map.clear();

            // Info Windows
            map.setInfoWindowAdapter(new InfoWindowAdapter());

            // User Location
            map.setMyLocationEnabled(myLocationEnabled);

            // Colors for Zones
            Resources res = getResources();
            circleStrokeColor = res.getColor(R.color.zalmevex_blue_4_base);
            circleFillColor = Color.argb(40, Color.red(circleStrokeColor), Color.green(circleStrokeColor), Color.blue(circleStrokeColor));
            // The dimension is rounded to whole pixels for the stroke width.
            circleBorderWidth = Math.round(res.getDimension(R.dimen.fences_location_indicator_circle_border));

            // Draw Placed Zones
            drawZones();

            // Center
            if (selectedZone != null) {
                LatLng newPosition = new LatLng(selectedZone.getLatitude(), selectedZone.getLongitude());
                // Runs before onConnected, which may recenter on the user's position if
                // centerOnConnect is set.
                moveCamera(newPosition);
            }

            // Location Button
            if (myLocationEnabled) {
                // locationButton is created in onCreateView under the same Play services check.
                locationButton.setVisibility(View.VISIBLE);
            }

            // UI Settings
            UiSettings uiSettings = map.getUiSettings();
            uiSettings.setIndoorLevelPickerEnabled(false);

            // Map Settings
            uiSettings.setMapToolbarEnabled(false);
            uiSettings.setCompassEnabled(true);
            // The built-in button is off because the custom locationButton takes its place.
            uiSettings.setMyLocationButtonEnabled(false);
            uiSettings.setAllGesturesEnabled(gesturesEnabled);
            uiSettings.setZoomControlsEnabled(false);

            // Later calls win: compassEnabled replaces the true set above, and disabled gestures
            // force the compass off regardless.
            uiSettings.setCompassEnabled(compassEnabled);

            if (!gesturesEnabled) {
                uiSettings.setCompassEnabled(false);
            }

            // The listener must be assigned before this callback to receive onMapReady.
            if (listener != null) {
                listener.onMapReady(map);
            }
        }
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();

        // Updates are removed only from a connected client; disconnect runs in either case.
        if (apiClient != null) {
            if (apiClient.isConnected()) {
                LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
            }

            apiClient.disconnect();
        }
    }

    // ***********************************************************************************************
    // VIEWS
    // ***********************************************************************************************

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // Without Play services the plain map view is returned, with no frame and no location
        // button.
        if (view == null || !AppUtils.isPlayServicesAvailable(getActivity())) {
            return view;
        }

        locationButton = new ImageButton(container.getContext());
        locationButton.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        locationButton.setBackgroundResource(R.drawable.btn_ics_style);
        locationButton.setImageResource(R.drawable.map_my_location);
        locationButton.setVisibility(View.GONE);
        locationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The setting is stored as a string; Boolean.valueOf gives false for null or
                // anything other than "true".
                boolean dialogActivated = Boolean.valueOf(dataStore.loadSetting("location_dialog_activated_specific"));
                LocationServiceHelper.LocationState state = new LocationServiceHelper.LocationState(getActivity());

                // The dialog checks run first, and the camera or click action below runs whether
                // or not a dialog was shown.
                if (new LocationServiceHelper.GpsOffWithOtherRule().isSatisfied(state, false)){
                    // Location services are off
                    LocationServiceHelper.showLocationServiceDialog(getActivity(), state, false);
                }
                else if (new LocationServiceHelper.MismatchedRule().isSatisfied(state, dialogActivated)) {
                    // Location mode differs from the expected one
                    LocationServiceHelper.showLocationServiceDialog(getActivity(), state, true);
                }

                if (clickListener != null) {
                    clickListener.onClick(v);
                }
                else if (lastLocation != null) {
                    LatLng position = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
                    GoogleMap map = getMap();
                    if (map != null) {
                        map.animateCamera(CameraUpdateFactory.newLatLngZoom(position, zoomLevel));
                    }
                }
            }
        });

        // The map view sits inside this frame so that every touch on the map passes through its
        // dispatchTouchEvent.
        TouchInterceptFrame frame = new TouchInterceptFrame(container.getContext());
        frame.addView(view);

        FrameLayout.LayoutParams paramsLocation = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Places the button in the top-end corner, inset 11 dp from the right and 15 dp from the
        // top.
        paramsLocation.gravity = Gravity.END | Gravity.TOP;
        paramsLocation.rightMargin = Math.round(AppUtils.dpToPixels(getResources(), 11));
        paramsLocation.topMargin = Math.round(AppUtils.dpToPixels(getResources(), 15));
        frame.addView(locationButton, paramsLocation);

        return frame;
    }

    /**
     * Draws the single zone, or else every zone of the active circle except the selected one. It
     * only adds shapes and removes none.
     */
    public final void drawZones() {
        if (singleZone != null) {
            drawZone(singleZone);
        }
        else {
            List<ZoneModel> zones = dataStore.getZonesForActiveCircle();
            if (zones != null) {
                for (ZoneModel zone : zones) {
                    // Zones are matched by id with equals, not by object identity.
                    if (selectedZone != null && zone.getId().equals(selectedZone.getId())) {
                        continue; // skip the selected zone
                    }
                    drawZone(zone);
                }
            }
        }
    }

    /**
     * Each zone gets a circle and a marker at the same center; the radius is passed in whole
     * meters after intValue.
     */
    private void drawZone(final ZoneModel zone) {
        LatLng point = new LatLng(zone.getLatitude(), zone.getLongitude());
        CircleOptions circleOptions = new CircleOptions()
                .center(point)
                .radius((double) zone.getRadius().intValue())
                .strokeColor(circleStrokeColor)
                .fillColor(circleFillColor)
                .strokeWidth((float) circleBorderWidth);

        MarkerOptions markerOptions = new MarkerOptions()
                .position(point)
                .title(zone.getTitle())
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.location_indicator_blue));

        getMap().addMarker(markerOptions);
        getMap().addCircle(circleOptions);
    }

    // ***********************************************************************************************
    // LOCATION UPDATES
    // ***********************************************************************************************

    public final void stopLocationUpdates() {
        // Removal needs a connected client. The flag is cleared either way, so later fixes are
        // ignored by onLocationChanged.
        if (apiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
        }
        this.locationUpdatesEnabled = false;
    }

    @Override
    public final void onConnected(Bundle connectionHint) {
        // Returns null when the provider has no fix; onLocationChanged and the listener then
        // receive null.
        lastLocation = LocationServices.FusedLocationApi.getLastLocation(apiClient);
        // The first fix goes through the same handler as updates, so camera following and the
        // listener apply to it too.
        onLocationChanged(lastLocation);

        // Center
        if (lastLocation != null && centerOnConnect) {
            LatLng startingPosition = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
            moveCamera(startingPosition);
        }

        // Requested if either flag is set. With only myLocationEnabled, the next fix hits
        // onLocationChanged's else branch, which stops updates again.
        if (locationUpdatesEnabled || myLocationEnabled) {
            LocationRequest request = LocationRequest.create();
            request.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            // The product is computed in int before the cast to long.
            request.setInterval((long) (locationIntervalSeconds * 1000));

            LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, request, this);
        }
    }

    /**
     * No action on suspension; fields and the map keep their current state.
     */
    @Override
    public final void onConnectionSuspended(int i) {
    }

    // Location update callback
    @Override
    public final void onLocationChanged(Location location) {
        // Stored before the flag check, so lastLocation stays current even when updates are
        // disabled.
        lastLocation = location;

        if (locationUpdatesEnabled) {
            if (followLocationUpdates && location != null) {
                LatLng position = new LatLng(location.getLatitude(), location.getLongitude());
                moveCamera(position);
            }

            if (listener != null && locationUpdatesEnabled) {
                listener.onLocationChanged(lastLocation);
            }
        }
        else if (myLocationEnabled) {
            // Reached only when locationUpdatesEnabled is false, so updates requested just for the
            // my-location layer end after one fix.
            stopLocationUpdates();
        }
    }

    /**
     * An instant jump, unlike the button's animation; it is skipped while the map is unavailable.
     */
    private void moveCamera(LatLng newPosition){
        GoogleMap map = getMap();
        if (map != null){
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(newPosition, zoomLevel));
        }
    }

    /**
     * No action on failure, so no fixes arrive and the map keeps its setup from onActivityCreated.
     */
    @Override
    public final void onConnectionFailed(ConnectionResult connectionResult) {
    }

    // ***********************************************************************************************
    // INFO WINDOW
    // ***********************************************************************************************

    private final class InfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

        /**
         * Returning null here keeps the default window frame and uses getInfoContents for its
         * body.
         */
        @Override
        public View getInfoWindow(Marker marker) {
            return null;
        }

        @Override
        public View getInfoContents(Marker marker) {
            // A detached fragment has no activity to inflate with, so the default contents are
            // used.
            if (getActivity() == null) {
                return null;
            }

            // Inflated without a parent because the map renders this view into the info window
            // itself.
            View infoWindow = getLayoutInflater(null).inflate(R.layout.custom_info_window, null);

            TextView title = (TextView) infoWindow.findViewById(R.id.title);
            title.setText(marker.getTitle());

            return infoWindow;
        }
    }

    // ***********************************************************************************************
    // INNER CLASSES
    // ***********************************************************************************************

    // Notifies the touch listener of touch events on the map.
    private final class TouchInterceptFrame extends FrameLayout {
        /**
         * Marking the frame clickable lets it take part in touch handling alongside the wrapped
         * map view.
         */
        public TouchInterceptFrame(Context context) {
            super(context);
            setClickable(true);
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent ev) {
            // Runs for every event, including moves, before the children see it; the super call's
            // result is returned unchanged, so the map still handles the touch.
            if (touchListener != null) {
                touchListener.onSettled();
            }

            return super.dispatchTouchEvent(ev);
        }
    }
}
