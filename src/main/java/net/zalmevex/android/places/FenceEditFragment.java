/*
 * Drives the screen for creating or editing a geofenced zone: a name and address form over a child
 * map fragment, with a circle overlay and a radius slider. Camera moves redraw the circle and
 * start a reverse geocoding thread, and address searches run a forward geocode task. Both hand
 * results to two Handler messages that fill the address field or move the camera. The watcher,
 * slider and thread classes in this package read and write the shared map, radius, cameraListening
 * and view fields. When a zone create, update or delete finishes, the zone is stored locally, the
 * geofence update service is started and the activity finishes with a mode-specific result.
 */
package net.zalmevex.android.places;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.OnCameraChangeListener;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.inject.Inject;

import dagger.Lazy;
import net.zalmevex.android.logging.Logger;
import net.zalmevex.android.FamilonetApplication;
import net.zalmevex.android.activities.FencesEditActivity;
import net.zalmevex.android.api.FamilonetException;
import net.zalmevex.android.beta.R;
import net.zalmevex.android.fence.ZoneRepository;
import net.zalmevex.android.fragments.BaseTrackedFragment;
import net.zalmevex.android.fragments.LocationMapFragment;
import net.zalmevex.android.fragments.LocationMapFragment.FragmentListener;
import net.zalmevex.android.geo.GeocodeTask;
import net.zalmevex.android.model.ZoneModel;
import net.zalmevex.android.model.responses.AbstractResponseObject;
import net.zalmevex.android.persistance.DataStore;
import net.zalmevex.android.service.GeoFenceUpdateService;
import net.zalmevex.android.service.RefreshAccountService;
import net.zalmevex.android.tracking.Analytics;
import net.zalmevex.android.ui.DialogHelper;
import net.zalmevex.android.ui.LocationServiceHelper;
import net.zalmevex.android.ui.fences.LocationCircle;
import net.zalmevex.android.ui.loading.LoadingDialog;
import net.zalmevex.android.ui.LocationServiceHelper.AnyOffRule;
import net.zalmevex.android.ui.LocationServiceHelper.GpsOffWithOtherRule;
import net.zalmevex.android.ui.LocationServiceHelper.LocationState;
import net.zalmevex.android.util.common.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

public final class FenceEditFragment extends BaseTrackedFragment implements OnCameraChangeListener, FragmentListener {

    @Inject public Lazy<ZoneRepository> zoneService;
    public EditText addressField;
    public ZoneModel zone;
    public EditText nameField;
    /**
     * Zone radius in meters. The slider writes it, and updateCircle, zoomForRadius and the
     * small-radius warning read it.
     */
    public int radius;
    /**
     * Animation duration.
     */
    int animDuration;
    int densityDpi;
    public LatLng location;
    /**
     * Loading dialog.
     */
    public LoadingDialog loadingDialog;
    /**
     * Right padding given to a text field while it holds text, read from a resource dimension; the
     * watchers switch between this and zero.
     */
    int minTouchPadding;
    Dialog choiceDialog;
    View nameClearButton;
    View addressClearButton;
    LocationMapFragment memberMapFragment;
    GoogleMap map;
    /**
     * The radius slider clears this during a drag, so camera changes caused by zooming skip the
     * circle update and reverse geocoding.
     */
    boolean cameraListening = true;
    /**
     * Set once the first camera change in edit mode has moved the camera onto the stored zone.
     */
    private boolean centeredOnZone;
    private FencesEditActivity.EditMode mode;
    private AddressHandler addressHandler;
    private ReverseGeocodeHandler reverseHandler;
    private LocationCircle circleView;

    /**
     * Gets the zoomLevel suitable for displaying a circle given its real-world
     * radius and a screen radius in pixels.
     * @param lat    The latitude where the circle will be displayed.
     * @param radius Real-world radius, in meters.
     * @return A suitable zoomLevel for displaying the circle.
     */
    public static float zoomForRadius(int screenRadius, double lat, int radius, int dpi) {
        // Raises zoom by one, starting at 1, until the circle's pixel radius reaches screenRadius,
        // then returns the previous level: the largest whole zoom at which the circle still fits.
        // With 100 m at the equator, dpi 320 and screenRadius 405, pixel radii are 40, 82, 166 and
        // 334 at zooms 15 to 18 and 668 at 19, so 18 is returned. If zoom 1 already reaches
        // screenRadius, the result is 0.
        int i = 1;
        float z = 0;
        while (true) {
            z += i;
            int len = pixelRadius(lat, radius, z, dpi);
            if (len >= screenRadius) {
                break;
            }
        }

        return z - i;
    }

    /**
     * Converts meters to pixels: radius / 40075000 times 2^(8 + zoom), truncated to int, then
     * divided by cos(latitude) so higher latitudes give larger circles, then scaled by dpi over
     * DENSITY_DEFAULT (160). For 100 m, zoom 15, latitude 0 and dpi 320 this gives 20, then 40
     * pixels. Each step truncates toward zero.
     */
    private static int pixelRadius(double lat, int radius, float zoom, int dpi) {
        int mpp = (int) (radius / 40075000.0 * Math.pow(2, 8 + zoom));
        int length = (int) (mpp / Math.cos(Math.toRadians(lat)));
        //convert dpi to pixel
        double scale = dpi / (double) DisplayMetrics.DENSITY_DEFAULT;
        int ret = (int) (length * scale);
        return ret;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup cont, Bundle savedState) {
        View view = inflater.inflate(R.layout.fences_edit, cont, false);

        // Read first, because the padding code below and both text watchers use these values.
        minTouchPadding = getResources().getDimensionPixelSize(
                R.dimen.touchfriendly_min_intermediate_size);
        animDuration = getResources().getInteger(android.R.integer.config_shortAnimTime);

        // isEditMode and isNewMode compare against this value, so any other mode makes both false.
        mode = (FencesEditActivity.EditMode) getArguments().getSerializable("MODE");
        String name = getArguments().getString("NAME");
        if (TextUtils.isEmpty(name)) {
            name = "";
        }

        // init handlers to update gui
        addressHandler = new AddressHandler(this);
        reverseHandler = new ReverseGeocodeHandler(this);

        // cache dpi for radius circle
        densityDpi = getActivity().getResources().getDisplayMetrics().densityDpi;

        // gui elements
        circleView = (LocationCircle) view.findViewById(R.id.circle_view);

        nameClearButton = view.findViewById(R.id.fences_new_name_clear);
        addressClearButton = view.findViewById(R.id.fences_new_address_clear);
        nameField = (EditText) view.findViewById(R.id.fences_new_name_edittext);
        nameField.setText(name);

        // A preset name needs the right padding the name watcher gives non-empty text, because the
        // watcher is attached only after the text is set.
        if (!TextUtils.isEmpty(nameField.getText().toString())) {
            int padding = nameField.getPaddingLeft();
            int paddingTop = nameField.getPaddingTop();
            int paddingBottom = nameField.getPaddingBottom();
            nameField.setPadding(
                    padding, paddingTop, minTouchPadding, paddingBottom);
        }
        addressField = (EditText) view.findViewById(R.id.fences_new_address_edittext);

        // click listeners
        nameClearButton.setOnClickListener(ClearClickListener.create(this));
        addressClearButton.setOnClickListener(SecondaryClickListener.create(this));
        view.findViewById(R.id.fences_new_address_search)
                .setOnClickListener(TertiaryClickListener.create(this));
        addressField.setOnEditorActionListener(EditorActionListener.create(this));

        // Edit mode loads the stored zone by its ID argument and fills both fields before the
        // watchers are attached, so filling does not trigger them. zone stays null in other modes.
        if (isEditMode()) {
            String zoneId = getArguments().getString("ID");
            zone = getDataStore().getModel(zoneId, ZoneModel.class);
            addressField.setText(zone.getAddress());
            nameField.setText(zone.getTitle());
        }

        // text change listeners
        addressField.addTextChangedListener(new AddressTextWatcher(this));
        nameField.addTextChangedListener(new NameTextWatcher(this));

        // As with the name, padding for preset address text is applied by hand because the watcher
        // was not yet attached.
        if (!TextUtils.isEmpty(addressField.getText().toString())) {
            int padding = addressField.getPaddingLeft();
            int paddingTop = addressField.getPaddingTop();
            int paddingBottom = addressField.getPaddingBottom();
            addressField.setPadding(
                    padding, paddingTop, minTouchPadding, paddingBottom);
        }

        // display radius
        ((TextView) view.findViewById(R.id.text_radius_min))
                .setText(AppUtils.formatDistance(ZoneModel.DEFAULT_ZONE_MIN_RADIUS));
        ((TextView) view.findViewById(R.id.text_radius_max))
                .setText(AppUtils.formatDistance(ZoneModel.DEFAULT_ZONE_MAX_RADIUS));

        // radius slider
        SeekBar seekbar = (SeekBar) view.findViewById(R.id.fence_radius_slider);
        // Radius comes from the stored zone in edit mode, otherwise from the default.
        radius = isEditMode() ? zone.getRadius() : ZoneModel.DEFAULT_ZONE_RADIUS;
        seekbar.setMax(2000);
        int progress;
        // The endpoints are set exactly; between them a square-root mapping gives small radii more
        // slider travel. A radius 1212.5 m above the minimum (a quarter of 4850) gives sqrt(0.25 ×
        // 3999999 + 1) ≈ 1000, the slider's midpoint.
        if (radius == ZoneModel.DEFAULT_ZONE_MIN_RADIUS) {
            progress = 0;
        } else if (radius == ZoneModel.DEFAULT_ZONE_MAX_RADIUS) {
            progress = 2000;
        } else {
            progress = (int) Math.sqrt((radius - ZoneModel.DEFAULT_ZONE_MIN_RADIUS) / 4850.0 * (Math.pow(2000, 2) - 1) + 1);
        }
        seekbar.setProgress(progress);
        seekbar.setOnSeekBarChangeListener(new RadiusSeekListener(this));

        // map frame
        memberMapFragment = new LocationMapFragment();
        memberMapFragment.listener = this;
        // Only a new zone follows device location. In edit mode the map starts uncentered and
        // onCameraChange moves it onto the stored zone.
        memberMapFragment.locationUpdatesEnabled = isNewMode();
        memberMapFragment.centerOnConnect = !isEditMode();
        memberMapFragment.zoomLevel = 15;
        // mapSettleListener hides the keyboard and redraws the circle at the camera target when
        // the map fragment calls onSettled.
        memberMapFragment.touchListener = mapSettleListener;
        memberMapFragment.selectedZone = zone;
        memberMapFragment.compassEnabled = false;
        memberMapFragment.mapPadding = new Rect(
                0,
                0,
                0,
                getResources().getDimensionPixelSize(R.dimen.fences_radius_slider_height));
        memberMapFragment.followLocationUpdates = false;
        memberMapFragment.clickListener = v -> {
            LocationMapFragment mapFragment = memberMapFragment;
            // Animates to the last known device location at the zoom that fits the circle's radius
            // into 3/8 of the screen width, e.g. 405 px on a 1080 px wide screen. The zoom uses
            // the current target's latitude. Nothing happens without a map or a location fix.
            float zoom = zoomForRadius(getResources().getDisplayMetrics().widthPixels * 3 / 8,
                    map.getCameraPosition().target.latitude, radius, densityDpi);
            GoogleMap fragmentMap = mapFragment.getMap();
            if (fragmentMap != null && mapFragment.lastLocation != null) {
                fragmentMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
                        new LatLng(mapFragment.lastLocation.getLatitude(),
                                mapFragment.lastLocation.getLongitude()), zoom));
            }
        };

        FragmentTransaction tx = getChildFragmentManager().beginTransaction();
        tx.replace(R.id.maps_container, memberMapFragment, "MemberFragment");
        tx.commit();

        // Injection runs last, so zoneService is set only once onCreateView has returned;
        // deleteZone depends on it.
        FamilonetApplication.from(getActivity()).sessionManager.inject(this);

        return view;
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A missing setting parses as false through Boolean.valueOf.
        boolean specific = Boolean.valueOf(getDataStore()
                .loadSetting("location_dialog_activated_specific"));
        LocationState state = new LocationState(getActivity());
        // The GPS rule is checked first, with a fixed false flag. The any-off rule is checked only
        // when the GPS rule fails, and it uses the stored setting.
        if (new GpsOffWithOtherRule().isSatisfied(state, false)) {
            LocationServiceHelper.showLocationServiceDialog(getActivity(), state, false);
        } else if (new AnyOffRule().isSatisfied(state, specific)) {
            LocationServiceHelper.showLocationServiceDialog(getActivity(), state, true);
        }
    }

    /**
     * Empties the name field, focuses it and requests the keyboard after a short delay;
     * onSecondaryClicked does the same for the address field.
     */
    static void onClearClicked(FenceEditFragment owner) {
        owner.nameField.setText("");
        owner.nameField.requestFocus();
        owner.showKeyboardDelayed(owner.nameField);
    }

    static void onSecondaryClicked(FenceEditFragment owner) {
        owner.addressField.setText("");
        owner.addressField.requestFocus();
        owner.showKeyboardDelayed(owner.addressField);
    }

    static void onTertiaryClicked(FenceEditFragment owner) {
        AppUtils.hideKeyboard(owner.addressField, owner.getActivity());
        owner.searchAddress();
    }

    /**
     * Returns false even after starting a search, so the editor's default handling of the action
     * still runs.
     */
    static boolean handleEditorAction(FenceEditFragment owner, int actionId) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            owner.searchAddress();
        }
        return false;
    }

    /**
     * The keyboard request is posted to the view to run after 200 ms instead of being made at
     * once.
     */
    private void showKeyboardDelayed(View view) {
        view.postDelayed(ViewRunnable.create(this, view), 200);
    }

    /**
     * Asks the input method service, looked up by its string name, to show the keyboard for view
     * with no flags.
     */
    static void onViewPosted(FenceEditFragment owner, View view) {
        ((InputMethodManager) owner.getActivity().getSystemService("input_method")).showSoftInput(view, 0);
    }

    /**
     * A picked position indexes both lists: the camera moves to the address and its text goes into
     * the field.
     */
    static void onItemSelected(FenceEditFragment owner, List addresses, ArrayList addressesStr, int position) {
        // postCoordinates takes longitude first, matching the pair order used everywhere else in
        // this class.
        Address selected = (Address) addresses.get(position);
        owner.postCoordinates(new Pair<>(selected.getLongitude(), selected.getLatitude()));
        owner.postAddress((String) addressesStr.get(position));
        owner.choiceDialog.cancel();
        owner.choiceDialog = null;
    }

    /**
     * Forward-geocodes the typed text unless the field is empty or the activity's progress view is
     * already showing, so two searches cannot overlap. One match moves the camera through the
     * handler, several open a list dialog of their names, and none leaves the map as it is.
     */
    final void searchAddress() {
        String address = addressField.getText().toString();
        if (!TextUtils.isEmpty(address)
                && ((FencesEditActivity) getActivity()).progressView.getVisibility() != View.VISIBLE) {
            ((FencesEditActivity) getActivity()).setProgressVisible(true);
            new GeocodeTask(getActivity(), result -> {
                // The result can arrive after the fragment has left its activity, so the progress
                // view and dialog are touched only while it is attached.
                if (!isDetached() && getActivity() != null) {
                    ((FencesEditActivity) getActivity()).setProgressVisible(false);
                    if (result != null && result.addresses.size() > 0) {
                        if (result.addresses.size() == 1) {
                            postCoordinates(new Pair<>(
                                    result.addresses.get(0).getLongitude(),
                                    result.addresses.get(0).getLatitude()
                            ));
                        } else {
                            final List<Address> addresses = result.addresses;
                            // A picked position indexes both lists, so names must list the
                            // same matches in the same order as addresses.
                            final ArrayList<String> addressesStr = result.names;

                            View view = LayoutInflater
                                    .from(getActivity())
                                    .inflate(R.layout.checkin_add_person, null);
                            // init adapter
                            ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(),
                                    android.R.layout.simple_list_item_1, addressesStr);
                            // listview
                            ListView listView = (ListView) view.findViewById(
                                    R.id.checkin_add_person_listview);
                            listView.setAdapter(adapter);
                            listView.setOnItemClickListener(ItemClickListener.create(this, addresses, addressesStr));

                            choiceDialog = new AlertDialog.Builder(getActivity(),
                                    DialogHelper.getDialogTheme())
                                    .setTitle(R.string.fences_choose_address)
                                    .setView(view)
                                    .create();
                            choiceDialog.show();
                        }
                    }
                }
            }, address, null).execute();
        }
    }

    @Override
    public final void onMapReady(GoogleMap googleMap) {
        // Storing the map enables moveCameraTo, the slider listener and updateCircle, all of which
        // use it.
        map = googleMap;
        googleMap.setOnCameraChangeListener(this);

        // A screen radius of 3/8 of the screen width makes the circle span three quarters of it.
        int mapWidth = getResources().getDisplayMetrics().widthPixels * 3 / 8;
        float zoom = zoomForRadius(mapWidth,
                googleMap.getCameraPosition().target.latitude, radius, densityDpi);
        googleMap.moveCamera(CameraUpdateFactory.zoomTo(zoom));

        memberMapFragment.zoomLevel = zoom;
    }

    public final boolean isEditMode() {
        return mode == FencesEditActivity.EditMode.EDIT;
    }

    public final boolean isNewMode() {
        return mode == FencesEditActivity.EditMode.NEW;
    }

    public interface MapSettleListener {

        void onSettled();
    }

    final MapSettleListener mapSettleListener = new MapSettleListener() {

        @Override
        public final void onSettled() {
            // Hides the keyboard, then redraws the circle at the camera's current target.
            AppUtils.hideKeyboard(addressField, getActivity());
            updateCircle(map.getCameraPosition().target);
        }
    };

    private void moveCameraTo(LatLng pos) {
        // Does nothing until onMapReady has set map. Otherwise it zooms so the circle fits,
        // records that zoom on the map fragment and redraws the circle at pos.
        if (map != null) {
            int mapWidth = getResources().getDisplayMetrics().widthPixels * 3 / 8;
            map.moveCamera(CameraUpdateFactory
                    .newLatLngZoom(pos, zoomForRadius(mapWidth, pos.latitude, radius, densityDpi)));
            memberMapFragment.zoomLevel = map.getCameraPosition().zoom;
            updateCircle(pos);
        }
    }

    @Override
    public final void onLocationChanged(Location location) {
        // Only a new zone follows the device: the first non-null fix centers the map, and location
        // updates are then stopped.
        if (isNewMode() && location != null) {
            moveCameraTo(new LatLng(location.getLatitude(), location.getLongitude()));
            memberMapFragment.stopLocationUpdates();
        }
    }

    @Override
    public final void onCameraChange(CameraPosition pos) {
        // Skipped while the fragment is detached or while the slider is being dragged.
        if (!isDetached() && cameraListening) {
            // In edit mode the first camera change is used to move onto the stored zone. The
            // change caused by that move is then handled by the else branch.
            if (!centeredOnZone && isEditMode()) {
                centeredOnZone = true;
                // move camera
                map.moveCamera(CameraUpdateFactory.newLatLng(
                        // create location
                        new LatLng(zone.getLatitude(), zone.getLongitude())));
            } else {
                updateCircle(pos.target);
                // Each camera change starts a new reverse geocoding thread, whose result fills the
                // address field through postAddress.
                new ReverseGeocodeThread(this, pos.target).start();
            }
        }
    }

    void updateCircle(LatLng pos) {
        // Shows the radius as text, records pos as the chosen location and sizes the circle view
        // to twice the pixel radius at the current zoom. It therefore needs map to be set.
        circleView.setText(radius + " m");
        location = pos;
        RelativeLayout.LayoutParams params =
                (RelativeLayout.LayoutParams) circleView.getLayoutParams();
        int len = pixelRadius(pos.latitude, radius,
                map.getCameraPosition().zoom, densityDpi);
        params.width = len * 2;
        params.height = len * 2;
        params.setMargins(-300, -300, -300, -300);
        circleView.setLayoutParams(params);
        circleView.invalidate();
    }

    public final Pair<Double, Double> geocode(String address) {
        // Blocking lookup of the first match for address, returned as (longitude, latitude).
        // Returns null when there is no match or when any exception is caught.
        Geocoder geoCoder = new Geocoder(getActivity(), Locale.getDefault());
        try {
            List<Address> addresses = geoCoder.getFromLocationName(address, 1);
            if (addresses != null && addresses.size() > 0) {
                Address firstResult = addresses.get(0);
                double lng = firstResult.getLongitude();
                double lat = firstResult.getLatitude();
                return new Pair<>(lng, lat);
            }
        } catch (Exception e) {
            Logger.e(e, e.getMessage());
        }
        return null;
    }

    private void postCoordinates(Pair<Double, Double> coords) {
        // A pair with NaN in either part posts nothing. The message goes to reverseHandler, which
        // moves the camera on the main thread, so this can be called from any thread.
        if (!Double.isNaN(coords.first) && !Double.isNaN(coords.second)) {
            // hand the coordinates to the handler that moves the camera
            Bundle result = new Bundle();
            result.putDouble("reverseLong", coords.first);
            result.putDouble("reverseLat", coords.second);

            Message m = Message.obtain();
            m.setTarget(reverseHandler);
            m.setData(result);
            m.sendToTarget();
        }
    }

    void postAddress(String address) {
        // Called from the reverse geocoding thread as well as the main thread. The handler sets
        // the field on the main thread and ignores empty text.
        Bundle result = new Bundle();
        result.putString("address", address);

        Message m = Message.obtain();
        m.setTarget(addressHandler);
        m.setData(result);
        m.sendToTarget();
    }

    public final void dismissLoading() {
        // Expects a loading dialog to be showing. The reference is cleared once the dialog is
        // cancelled.
        loadingDialog.cancel();
        loadingDialog = null;
    }

    private void onAccountRefreshed(FencesEditActivity.EditMode mode) {
        Logger.i("Zones changed after refreshing account data. Start updating geo fences...");
        // Starts the geofence update service, then finishes. While a zone is set and its radius is
        // below 150 m, a warning dialog appears first and finishing waits for it to be dismissed.
        // Once removeLocalZone has cleared zone, no warning appears.
        getActivity().startService(new Intent(getActivity(), GeoFenceUpdateService.class));

        if (zone != null) {
            if (radius < 150) {
                // warn about the small radius
                DialogHelper.showDismissableDialog(getActivity(),
                        R.string.fences_critical_radius_title,
                        R.string.fences_critical_radius_msg,
                        DialogDismissListener.create(this, mode));
            } else {
                finishWithMode(mode);
            }
        } else {
            finishWithMode(mode);
        }
    }

    static void onDialogDismissed(FenceEditFragment owner, FencesEditActivity.EditMode mode) {
        owner.finishWithMode(mode);
    }

    private void finishWithMode(FencesEditActivity.EditMode mode) {
        // DELETE sets result 2 and EDIT sets result 3. NEW sets no result and, after finishing,
        // opens the settings screen for the created zone.
        if (mode == FencesEditActivity.EditMode.DELETE) {
            getActivity().setResult(2);
        } else if (mode == FencesEditActivity.EditMode.EDIT) {
            getActivity().setResult(3);
        }
        getActivity().finish();

        if (mode == FencesEditActivity.EditMode.NEW) {
            // at least open the settings, new fence created
            FencesSettingsActivity.start(getActivity(), zone);
        }
    }

    public void onZoneCreated(ZoneModel requestZone, Response response) {
        // Replaces zone with the server's copy, attaching the store before saving it. Then it
        // tracks the creation using the requested radius and starts an account refresh.
        ZoneModel createdZone = (ZoneModel) ((AbstractResponseObject) response.body()).getModel();
        DataStore store = getDataStore();
        createdZone.setStore(store);
        store.storeModel(createdZone);
        zone = createdZone;
        Analytics analytics = Analytics.from(getContext());
        try {
            JSONObject properties = new JSONObject();
            properties.put("Radius", requestZone.getRadius());
            analytics.track("Place created", properties, requestZone.getCircleId());
            analytics.people.increment("Places created");
            analytics.people.set("Last place created", new Date());
        } catch (JSONException e) {
            Logger.e(e, e.getMessage());
        }
        RefreshAccountService.refreshAccount(FamilonetApplication.from(getActivity()), false);
    }

    public void onZoneCreateCompleted() {
        // Acts only while attached, then finishes through onAccountRefreshed in NEW mode.
        if (!isDetached() && getActivity() != null) {
            dismissLoading();
            onAccountRefreshed(FencesEditActivity.EditMode.NEW);
        }
    }

    public void onZoneCreateFailed(FamilonetException e) {
        // A failed create shows the error and a toast, then closes the activity. A failed update
        // shows the error but keeps the screen open.
        if (getActivity() == null) {
            return;
        }
        dismissLoading();
        ((FencesEditActivity) getActivity()).showError(e);
        Toast.makeText(getActivity(), R.string.error_general, Toast.LENGTH_LONG).show();
        getActivity().finish();
    }

    public void onZoneUpdated(Response response) {
        // Stores the server's copy the same way as creation, but tracks radius and circle from the
        // stored copy instead of the request.
        ZoneModel updatedZone = (ZoneModel) ((AbstractResponseObject) response.body()).getModel();
        DataStore store = getDataStore();
        updatedZone.setStore(store);
        store.storeModel(updatedZone);
        zone = updatedZone;
        Analytics analytics = Analytics.from(getContext());
        ZoneModel currentZone = zone;
        try {
            JSONObject properties = new JSONObject();
            properties.put("Radius", currentZone.getRadius());
            analytics.track("Place updated", properties, currentZone.getCircleId());
        } catch (JSONException e) {
            Logger.e(e, e.getMessage());
        }
    }

    public void onZoneUpdateCompleted() {
        if (!isDetached() && getActivity() != null) {
            dismissLoading();
            onAccountRefreshed(FencesEditActivity.EditMode.EDIT);
        }
    }

    public void onZoneUpdateFailed(FamilonetException e) {
        if (getActivity() == null) {
            return;
        }
        dismissLoading();
        ((FencesEditActivity) getActivity()).showError(e);
    }

    /**
     * The id is read up front because removeLocalZone sets zone to null. Completion and error do
     * nothing once the fragment has lost its activity.
     */
    public void deleteZone() {
        loadingDialog = LoadingDialog.show(getActivity());
        String zoneId = zone.getId();
        // The first callback removes the local copy and the second finishes the screen in DELETE
        // mode; the error callback keeps the screen open.
        zoneService.get().deleteZone(zoneId, () -> removeLocalZone(zoneId), () -> {
            if (!isDetached() && getActivity() != null) {
                dismissLoading();
                onAccountRefreshed(FencesEditActivity.EditMode.DELETE);
            }
        }, e -> {
            if (getActivity() != null) {
                dismissLoading();
                ((FencesEditActivity) getActivity()).showError(e);
            }
        });
    }

    private void removeLocalZone(String zoneId) {
        // Deletes the stored model and the two per-zone state settings. It tracks the deletion
        // while zone is still set and only then clears zone.
        DataStore store = DataStore.from(getActivity());
        store.deleteModel(zone.getId());
        store.deleteSetting("zone_state:" + zoneId);
        store.deleteSetting("api_zone_states:" + zoneId);
        Analytics.from(getContext()).trackZoneDeleted(zone);
        zone = null;
    }

    private static final class AddressHandler extends Handler {

        /**
         * The fragment is held weakly, so pending messages do not keep it alive; messages are
         * dropped once it is gone or detached.
         */
        private final WeakReference<FenceEditFragment> activity;

        private AddressHandler(FenceEditFragment activity) {
            this.activity = new WeakReference<>(activity);
        }

        @Override
        public final void handleMessage(Message msg) {
            if (activity.get() != null && !activity.get().isDetached()) {
                Bundle data = msg.getData();
                String address = data.getString("address");
                if (!TextUtils.isEmpty(address)) {
                    activity.get().addressField.setText(address);
                }
            }
        }
    }

    private static final class ReverseGeocodeHandler extends Handler {

        private final WeakReference<FenceEditFragment> activity;

        private ReverseGeocodeHandler(FenceEditFragment activity) {
            this.activity = new WeakReference<>(activity);
        }

        @Override
        public final void handleMessage(Message msg) {
            if (activity.get() != null && !activity.get().isDetached()) {
                Bundle data = msg.getData();
                // Rebuilds a LatLng from the bundle, latitude first, and moves the camera on the
                // main thread.
                double lng = data.getDouble("reverseLong");
                double lat = data.getDouble("reverseLat");
                LatLng pos = new LatLng(lat, lng);
                activity.get().moveCameraTo(pos);
            }
        }
    }
}
