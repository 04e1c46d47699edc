/*
 * Created through create() and attached by MapFragment to its location button. Each click reads a
 * stored setting and the current location state, may open the location service dialog, then moves
 * the camera using the fragment's package-private fields and turns on following.
 */
package net.zalmevex.android.fragments;

import android.view.View;

import com.google.android.gms.maps.model.LatLng;

import net.zalmevex.android.persistance.DataStore;
import net.zalmevex.android.ui.LocationServiceHelper;

/**
 * Handles clicks on the map's location button: shows the location service dialog when the
 * location settings need attention, then centers the map and enables following the location.
 */
final class LocationButtonListener implements android.view.View.OnClickListener {

    private final MapFragment mapFragment;


    private LocationButtonListener(MapFragment mapFragment) {
        this.mapFragment = mapFragment;
    }

    public static View.OnClickListener create(MapFragment mapFragment) {
        return new LocationButtonListener(mapFragment);
    }

    @Override
    public final void onClick(View v) {
        // Boolean.valueOf yields true only for the text "true" in any letter case; a missing
        // setting (null) or any other text gives false.
        boolean activated = Boolean.valueOf(
                DataStore.from(mapFragment.getActivity()).loadSetting("location_dialog_activated_specific"));
        LocationServiceHelper.LocationState locationState = new LocationServiceHelper.LocationState(mapFragment.getActivity());

        LocationServiceHelper.GpsOffWithOtherRule gpsOffWithOtherRule = new LocationServiceHelper.GpsOffWithOtherRule();
        LocationServiceHelper.MismatchedRule mismatchedRule = new LocationServiceHelper.MismatchedRule();

        // The GPS-off rule is checked first, with a fixed false flag, and the mismatch rule runs
        // only when it fails, so at most one dialog opens per click.
        if (gpsOffWithOtherRule.isSatisfied(locationState, false)) {
            LocationServiceHelper.showLocationServiceDialog(mapFragment.getActivity(), locationState, false);
        } else if (mismatchedRule.isSatisfied(locationState, activated)) {
            LocationServiceHelper.showLocationServiceDialog(mapFragment.getActivity(), locationState, true);
        }

        // A listener supplied by the fragment's owner replaces the default zoom; with neither that
        // listener nor a known location, the camera stays where it is.
        if (mapFragment.locationButtonListener != null) {
            mapFragment.locationButtonListener.onClick(v);
        } else if (mapFragment.lastLocation != null) {
            mapFragment.zoomToLocation(
                    new LatLng(mapFragment.lastLocation.getLatitude(), mapFragment.lastLocation.getLongitude()));
        }
        // Also sets pendingCameraMove, so the first camera change after this click, such as the
        // zoom just started, does not switch following off again.
        mapFragment.enableLocationFollow();
    }
}
