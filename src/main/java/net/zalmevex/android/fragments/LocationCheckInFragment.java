/*
 * Fragment that launches the Google place picker, turns the picked place into a PublicPlace and
 * starts the check-in activity with it. The zone list is loaded after injection in
 * onActivityCreated and requested again each time the picker opens; it feeds both the address
 * lookup and the snapping of a picked place onto a nearby zone. A location client is built and
 * connected on every start and disconnected on stop, and its last fix is kept in lastLocation for
 * the accuracy extra and for zone matching. The picker result clears the pending flag so the
 * picker can be opened again.
 */
package net.zalmevex.android.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlacePicker;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import javax.inject.Inject;

import net.zalmevex.android.FamilonetApplication;
import net.zalmevex.android.activities.ConcreteCheckInActivity;
import net.zalmevex.android.data.CircleDataSource;
import net.zalmevex.android.geo.GeoUtils;
import net.zalmevex.android.model.ZoneModel;
import net.zalmevex.android.persistance.DataStore;
import net.zalmevex.android.ui.LocationServiceHelper;
import net.zalmevex.android.ui.checkin.PublicPlace;

import rx.android.schedulers.AndroidSchedulers;
import rx.SingleSubscriber;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;
import timber.log.Timber;

/**
 * Handles common tasks for place picker and check-in.
 * <p>
 * A) it is both the container for the place picker and the check-in
 * or opens the check-in screen only
 * B) it needs to know the user's current location before check in starts
 */
public class LocationCheckInFragment
        extends BaseTrackedFragment
        implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener {

    private static final int REQUEST_CODE_PLACE_PICKER = 1000;
    private static final int REQUEST_CODE_CHECK_IN = 400;

    private final List<ZoneModel> zones = new ArrayList<>();
    /**
     * Remaining reverse address lookups for places without an address. It starts at 0, so no
     * lookup happens until startCheckIn sets it to 3, and each result with an empty address
     * decrements it.
     */
    private final AtomicInteger retryCount = new AtomicInteger(0);
    /**
     * Set while a picker launch is outstanding, so that repeated openPlacePicker calls start only
     * one picker; it is cleared on the picker's result or when the launch throws.
     */
    private final AtomicBoolean pendingPlacePicker = new AtomicBoolean(false);
    /**
     * Holds the zone and address-lookup subscriptions; onDestroy clears them so their callbacks
     * stop after the fragment is destroyed.
     */
    private final CompositeSubscription subscriptions = new CompositeSubscription();
    @Inject
    CircleDataSource circleDataSource;
    public GoogleApiClient googleApiClient;
    private Location lastLocation;
    /**
     * Replaces the whole zone list with each result. On error the list is emptied, so zone
     * matching and the address lookup then run against no zones.
     */
    private final SingleSubscriber<List<ZoneModel>> zonesObserver = new SingleSubscriber<List<ZoneModel>>() {
        @Override
        public final void onSuccess(List<ZoneModel> zoneModels) {
            zones.clear();
            zones.addAll(zoneModels);
        }

        @Override
        public final void onError(Throwable throwable) {
            zones.clear();
        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // circleDataSource is null until this injection, so openPlacePicker must not run earlier.
        FamilonetApplication.from(FamilonetApplication.from(getContext())).sessionManager.inject(this);
        // Zones are read on an io thread and delivered on the main thread, where onActivityResult
        // and toPublicPlace also read the list.
        subscriptions.add(circleDataSource.getZones()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(zonesObserver)
        );
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        buildGoogleApiClient();
        googleApiClient.connect();
    }

    @Override
    public void onStop() {
        super.onStop();
        // The next start builds and connects a new client, so this one is released here.
        googleApiClient.disconnect();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        subscriptions.clear();
    }

    @Override
    public void onConnected(Bundle bundle) {
        // getLastLocation is only queried once the client reports itself connected, and a non-null
        // fix is stored through onLocationChanged.
        if (!googleApiClient.isConnected()) {
            googleApiClient.reconnect();
        } else if (!googleApiClient.isConnected()) {
            googleApiClient.reconnect();
        } else {
            final Location lastLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
            if (lastLocation != null) {
                onLocationChanged(lastLocation);
            }
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }

    @Override
    public void onLocationChanged(Location location) {
        this.lastLocation = location;
    }

    // Public Places API
    public final void openPlacePicker() {
        if (!isDetached()) {
            ScreenTrackingUtils.trackScreenView("screen_place_picker", getContext());
            final DataStore dataStore = DataStore.from(getContext());
            // Boolean.valueOf yields false for null or any text other than "true". When true and a
            // location service is off, only the location dialog is shown and the picker does not
            // open.
            if (Boolean.valueOf(dataStore.loadSetting("location_dialog_activated_specific"))) {
                LocationServiceHelper.LocationState locationState = new LocationServiceHelper.LocationState(getActivity());
                if (new LocationServiceHelper.GpsOffWithOtherRule().isSatisfied(locationState, false)) {
                    LocationServiceHelper.showLocationServiceDialog(getActivity(), locationState, false);
                    return;
                } else if (new LocationServiceHelper.AnyOffRule().isSatisfied(locationState, false)) {
                    LocationServiceHelper.showLocationServiceDialog(getActivity(), locationState, true);
                    return;
                }
            }
            // getAndSet returns the previous value, so only the call that flips the flag from
            // false to true launches the picker; the zone list is requested again alongside that
            // launch.
            if (!pendingPlacePicker.getAndSet(true)) {
                subscriptions.add(circleDataSource.getZones().subscribeOn(AndroidSchedulers.mainThread()).subscribe(zonesObserver));
                final PlacePicker.IntentBuilder builder = new PlacePicker.IntentBuilder();
                try {
                    startActivityForResult(builder.build(getActivity()), REQUEST_CODE_PLACE_PICKER);
                } catch (GooglePlayServicesRepairableException | GooglePlayServicesNotAvailableException e) {
                    Timber.w(e, e.getMessage());
                    // Clearing the flag after a failed launch lets a later call try again.
                    pendingPlacePicker.set(false);
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (REQUEST_CODE_PLACE_PICKER == requestCode) {
            // The flag is cleared for every result code, including a cancelled picker, so the
            // picker can be reopened.
            pendingPlacePicker.set(false);
            if (resultCode == Activity.RESULT_OK) {
                final Place place = PlacePicker.getPlace(data, getContext());
                // The decrement runs only for an empty address, and a lookup starts only if the
                // count was positive before it. Example: right after a check-in the count is 3, so
                // an empty address starts a lookup and the count becomes 2. On a fresh fragment
                // the count is 0, so check-in starts at once with the picker's data and the count
                // becomes -1.
                if (TextUtils.isEmpty(place.getAddress()) && retryCount.getAndDecrement() > 0) {
                    final Context context = getContext();
                    // Without a context, neither a lookup nor a check-in is started for this
                    // result.
                    if (context == null) {
                        return;
                    }
                    // Both outcomes of the lookup start the check-in. On success the found address
                    // goes into the PublicPlace; on error the error is logged and the place is
                    // used as picked.
                    subscriptions.add(FamilonetApplication.from(context)
                            .sessionManager.addressLookup()
                            .lookupAddress(context, place.getLatLng(), zones)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(addressModel -> {
                                        final PublicPlace publicPlace = toPublicPlace(place);
                                        publicPlace.address = addressModel.getAddress();
                                        startCheckIn(publicPlace);
                                    },
                                    throwable -> {
                                        Timber.w(throwable, throwable.getMessage());
                                        startCheckIn(toPublicPlace(place));
                                    }
                            ));
                } else {
                    startCheckIn(toPublicPlace(place));
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void startCheckIn(PublicPlace place) {
        // Every check-in restores three address-lookup attempts for later picker results.
        retryCount.set(3);
        final Intent checkInIntent = new Intent(getActivity(), ConcreteCheckInActivity.class);
        checkInIntent.putExtra("extra_place", place);
        if (place != null && !place.hasCoordinates()) {
            checkInIntent.putExtra("lat_extra", place.latitude);
            checkInIntent.putExtra("long_extra", place.longitude);
        }
        if (lastLocation != null) {
            checkInIntent.putExtra("accuracy_extra", (int) lastLocation.getAccuracy());
        }
        getActivity().startActivityForResult(checkInIntent, REQUEST_CODE_CHECK_IN);
    }

    // Location Services API
    protected final synchronized void buildGoogleApiClient() {
        // Registers this fragment for connection and failure callbacks and requests the location
        // services API; the method is synchronized on the fragment instance.
        googleApiClient = new GoogleApiClient.Builder(getActivity())
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }

    /**
     * Starts from the picker's place and, if a last fix exists, checks each zone in list order
     * against a copy of that fix. The copy is moved onto the place's coordinates, or left at the
     * device position when the place has none. The first zone with GeoUtils.distance below 15
     * replaces the place with that zone's title, address, id and coordinates. Without a last fix,
     * no zone matching happens.
     */
    private PublicPlace toPublicPlace(Place place) {
        PublicPlace publicPlace = PublicPlace.fromPlace(place);
        Location location = lastLocation != null ? new Location(lastLocation) : null;
        if (location != null) {
            for (ZoneModel zone : zones) {
                if (publicPlace.hasCoordinates()) {
                    // location is a copy of lastLocation, so the stored fix keeps its own
                    // coordinates.
                    location.setLatitude(publicPlace.latitude);
                    location.setLongitude(publicPlace.longitude);
                }
                if (GeoUtils.distance(GeoUtils.toLocationModel(location), zone) < 15) {
                    publicPlace = new PublicPlace(zone.getTitle(), zone.getAddress(), null, zone.getId(), zone.getLatitude(), zone.getLongitude());
                    break;
                }
            }

        }
        return publicPlace;
    }
}
