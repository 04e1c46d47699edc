/*
 * Shows one group member on a myspin map screen. newInstance stores only the member and group IDs.
 * onCreate rebuilds a Member from the data store, onCreateView wires up the buttons, and
 * onActivityCreated fills in the name, avatar, location age, accuracy and address. When the map
 * has loaded, another member is shown at their stored location with a marker. For the own user,
 * the fragment instead registers a vehicle data listener and follows the car's position, read from
 * $GPRMC sentences. The map view's resume, pause and destroy calls are forwarded from the
 * fragment's lifecycle, and the vehicle listener is registered on resume and unregistered on
 * pause.
 */
package net.zalmevex.android.myspin;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bosch.myspin.serversdk.MySpinException;
import com.bosch.myspin.serversdk.MySpinServerSDK;
import com.bosch.myspin.serversdk.VehicleDataListener;
import com.bosch.myspin.serversdk.maps.MySpinCameraUpdateFactory;
import com.bosch.myspin.serversdk.maps.MySpinLatLng;
import com.bosch.myspin.serversdk.maps.MySpinMap;
import com.bosch.myspin.serversdk.maps.MySpinMapView;
import com.bosch.myspin.serversdk.maps.MySpinMarker;
import com.bosch.myspin.serversdk.maps.MySpinMarkerOptions;
import com.bosch.myspin.serversdk.vehicledata.MySpinVehicleData;
import com.google.android.gms.location.LocationServices;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import net.zalmevex.android.beta.R;
import net.zalmevex.android.fragments.LocationCheckInFragment;
import net.zalmevex.android.logging.Logger;
import net.zalmevex.android.model.CircleModel;
import net.zalmevex.android.model.LocationModel;
import net.zalmevex.android.model.UserModel;
import net.zalmevex.android.model.data.Member;
import net.zalmevex.android.persistance.imagecache.ImageUtil;
import net.zalmevex.android.util.AnimationHelper;
import net.zalmevex.android.util.common.LocationStore;

public class MemberFragment extends LocationCheckInFragment implements View.OnClickListener, MySpinMapView.OnMapLoadedListener {

    /**
     * The host activity is set in onAttach and cleared in onDetach, so the listener is null
     * outside that window.
     */
    private MyspinNavigator listener;

    /**
     * The map view needs the fragment's onResume, onPause and onDestroy calls forwarded to it.
     */
    MySpinMapView mapView;

    /**
     * Null when either the current user or the member cannot be found in the data store. In that
     * case onActivityCreated leaves the views as they are.
     */
    Member member;
    /**
     * The marker for the vehicle position. It is created on the first position and only moved
     * after that.
     */
    MySpinMarker marker;
    TextView debugText;

    /**
     * The last vehicle position. For the own user, the navigate button recenters the map on it.
     */
    MySpinLatLng lastLocation2;
    /**
     * Becomes true after the first vehicle position, so the camera is centered only once.
     */
    boolean cameraCentered = false;

    /**
     * Created only in onMapLoaded, and only for the own user. It stays null for other members.
     */
    private VehicleDataListener positionListener;

    private View callButton;
    private View navigateButton;

    /**
     * Creates a new instance of {@link MemberFragment}
     *
     * @param member the member to show
     * @param group  the member's group
     * @return new instance of {@link MemberFragment}
     */
    public static MemberFragment newInstance(Member member, CircleModel group) {
        // Only the IDs go into the arguments; onCreate loads the models again from the data store.
        MemberFragment fragment = new MemberFragment();
        Bundle args = new Bundle(2);
        args.putString("member-id", member.userModel().getId());
        args.putString("group-id", group.getId());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        listener = (MyspinNavigator) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_myspin_member, container, false);

        mapView = (MySpinMapView) view.findViewById(R.id.myspin_map);
        mapView.setOnMapLoadedListener(this);

        view.findViewById(R.id.myspin_back).setOnClickListener(this);
        callButton = view.findViewById(R.id.myspin_fab_call);
        callButton.setOnClickListener(this);

        navigateButton = view.findViewById(R.id.myspin_fab_navigate);
        navigateButton.setOnClickListener(this);

        //debug text vars
        debugText = (TextView) view.findViewById(R.id.myspin_debug_text_location);

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();

        String memberId = args.getString("member-id");
        String groupId = args.getString("group-id");

        UserModel currentUser = getDataStore().getCurrentUser();
        UserModel userModel = getDataStore().getModel(memberId, UserModel.class);
        LocationModel latestLocation = LocationStore.loadLatestLocationInGroup(getDataStore(), groupId, userModel);

        if (currentUser == null || userModel == null) {
            member = null;
        } else {
            // The own-user flag controls the buttons, the map behaviour and the navigate action.
            boolean isOwnUser = currentUser.getId().equals(userModel.getId());
            member = Member.create(userModel, latestLocation, isOwnUser);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        View view = getView();

        if (view == null || member == null) {
            return;
        }

        TextView name = (TextView) view.findViewById(R.id.myspin_map_member_name);
        TextView address = (TextView) view.findViewById(R.id.myspin_map_member_address);
        TextView time = (TextView) view.findViewById(R.id.myspin_map_member_age);
        TextView accuracy = (TextView) view.findViewById(R.id.myspin_map_member_accuracy);

        name.setText(member.userModel().getName());

        ImageView image = (ImageView) view.findViewById(R.id.myspin_map_member_avatar);

        if (member.userModel().getAvatarId() == null) {
            image.setImageResource(R.drawable.default_avatar_user);
        } else {
            ImageUtil.getInstance(getContext()).loadWithId(member.userModel().getAvatarId())
                    .transformToRounded()
                    .withDefault(R.drawable.default_avatar_user)
                    .into(image);
        }

        //setup animation of the floating action buttons
        if (member.isOwnUser()) {
            //hide call button ever for own user
            callButton.setVisibility(View.INVISIBLE);
            AnimationHelper.scaleFadeIn(navigateButton, 800, 0);
        } else {
            AnimationHelper.scaleFadeIn(callButton, 800, 0);
            AnimationHelper.scaleFadeIn(navigateButton, 800, 0);
        }

        // Without a stored location, the own user still gets the map, because that map follows the
        // vehicle position instead.
        if (member.locationModel() == null) {
            if (!member.isOwnUser()) {
                //hide the map and show a hint for other users without location
                mapView.setVisibility(View.INVISIBLE);
                TextView nolist = (TextView) view.findViewById(R.id.myspin_no_connection_label);
                nolist.setText(getResources().getString(R.string.myspin_member_no_location));
            }
        } else {
            // The measured time is shown relative to now, with a minimum resolution of 0 ms and no
            // flags.
            time.setText(DateUtils.getRelativeTimeSpanString(member.locationModel().getMeasured().getTime(),
                    System.currentTimeMillis(), 0L, 0));

            String accuracyString = getString(R.string.checkin_location_accuracy, member.locationModel().getAccuracy());
            accuracy.setText(accuracyString);

            View noInternet = view.findViewById(R.id.myspin_no_internet);

            ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
            // Connectivity is checked only once, here. It is not checked again later.
            boolean isConnected = activeNetwork != null && activeNetwork.isConnected();

            if (isConnected) {
                //get address of location
                mapView.setVisibility(View.VISIBLE);
                noInternet.setVisibility(View.INVISIBLE);

                // A stored address is preferred. Otherwise a single result is requested from the
                // Geocoder. An IOException is only logged, and the address text then stays
                // unchanged.
                if (member.locationModel().getAddress() != null) {
                    address.setText(member.locationModel().getAddressMedium());
                } else {
                    Geocoder geocoder = new Geocoder(getContext(), Locale.getDefault());
                    try {
                        List<Address> addresses = geocoder.getFromLocation(
                                member.locationModel().getLatitude(), member.locationModel().getLongitude(), 1);
                        if (addresses != null && !addresses.isEmpty() && addresses.get(0) != null) {
                            Address myAddress = addresses.get(0);
                            // The result is the first address line and the locality, joined by ",
                            // ".
                            address.setText(myAddress.getAddressLine(0) + ", " + myAddress.getLocality());
                        }
                    } catch (IOException e) {
                        Logger.error(e, e.getMessage());
                    }

                }

            } else {
                //show no internet hint
                noInternet.setVisibility(View.VISIBLE);
                mapView.setVisibility(View.INVISIBLE);
            }
        }
    }

    //MapView lifecycle methods
    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
        // The listener is registered again only if onMapLoaded created it earlier. This pairs with
        // the unregister call in onPause.
        if (positionListener != null) {
            try {
                MySpinServerSDK.sharedInstance().registerVehicleDataListener(positionListener);
            } catch (MySpinException e) {
                Logger.error(e, e.getMessage());
            }
        }
    }

    @Override
    public void onPause() {
        mapView.onPause();
        super.onPause();

        // The listener is created only in onMapLoaded(), so it is removed only if it was created.
        if (positionListener != null) {
            try {
                MySpinServerSDK.sharedInstance().unregisterVehicleDataListener(positionListener);
            } catch (MySpinException e) {
                Logger.error(e, e.getMessage());
            }
        }
    }

    @Override
    public void onDestroy() {
        mapView.onDestroy();
        // googleApiClient comes from LocationCheckInFragment, and this fragment is passed as the
        // listener whose location updates are removed.
        if (googleApiClient != null && googleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
            googleApiClient.disconnect();
        }
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        listener = null;
        super.onDetach();
    }

    @Override
    public void onClick(View v) {
        // The isAdded check avoids using listener once onDetach has cleared it.
        if (isAdded()) {
            switch (v.getId()) {
                case R.id.myspin_back:
                    listener.showMembers();
                    break;
                case R.id.myspin_fab_call:
                    listener.sendMemberContact(member);
                    break;
                case R.id.myspin_fab_navigate:
                    // For the own user, navigate recenters on the last vehicle position and does
                    // nothing before the first one arrives. For other members, the member's
                    // location is handed to the navigator.
                    if (member.isOwnUser()) {
                        if (lastLocation2 != null) {
                            mapView.getMap().moveCamera(MySpinCameraUpdateFactory.newLatLng(lastLocation2));
                        }
                    } else {
                        listener.sendMemberLocation(member);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public final void onMapLoaded() {
        try {
            MySpinMap map = mapView.getMap();

            //Place marker
            LocationModel memberLocation = member.locationModel();

            if (member.isOwnUser()) {
                // For the own user this only zooms in. Centering waits for the first vehicle
                // position in showVehicleLocation.
                map.moveCamera(MySpinCameraUpdateFactory.zoomIn());
                // An existing listener is reused, so the fragment never creates more than one
                // instance.
                if (positionListener == null) {// Track own
                    positionListener = new MemberFragmentVehicleDataListener(this);
                }
                try {
                    MySpinServerSDK.sharedInstance().registerVehicleDataListener(positionListener);
                } catch (MySpinException ex) {
                    Logger.error(ex, ex.getMessage());
                }
            } else {
                // For other members, the camera moves to the stored position and zooms in, and a
                // marker titled with the member's name is added.
                MySpinLatLng latLong = new MySpinLatLng(
                        memberLocation.getLatitude(),
                        memberLocation.getLongitude()
                );
                map.moveCamera(MySpinCameraUpdateFactory.newLatLng(latLong));
                map.moveCamera(MySpinCameraUpdateFactory.zoomIn());
                map.addMarker((new MySpinMarkerOptions()).position(latLong).title(member.userModel().getName()));
            }
        } catch (NullPointerException ex) {
            Logger.error(ex, ex.getMessage());
        }
    }

    // Reads the vehicle position from a $GPRMC sentence and shows it on the UI thread
    void onVehicleDataUpdate(MySpinVehicleData vehicleData) {
        // The sentence is read from the "value" entry of the vehicle data.
        String sentence = vehicleData.get("value").toString();
        final MySpinLatLng location;
        // Only RMC sentences with a position are parsed. Any other sentence yields null, and
        // "Location not found" is shown.
        String[] parts = sentence.split(",");
        // In an RMC sentence, fields 3 to 6 are latitude, N/S, longitude and E/W. Any of these
        // being empty means there is no position fix.
        if (sentence.startsWith("$GPRMC") && parts.length > 6 && !parts[3].isEmpty() && !parts[4].isEmpty()
                && !parts[5].isEmpty() && !parts[6].isEmpty()) {
            double latitude = nmeaToDegrees(parts[3]);
            // South latitudes and west longitudes are made negative. Example:
            // "5230.000","N","01324.000","W" gives 52.5 and -13.4.
            double signedLatitude = parts[4].charAt(0) == 'S' ? -latitude : latitude;
            double longitude = nmeaToDegrees(parts[5]);
            double signedLongitude = parts[6].charAt(0) == 'W' ? -longitude : longitude;
            location = new MySpinLatLng(signedLatitude, signedLongitude);
        } else {
            location = null;
        }
        // Parsing happens on the calling thread; only the view update is posted to the UI thread.
        getActivity().runOnUiThread(() -> showVehicleLocation(location));
    }

    // Converts an NMEA coordinate (degrees and minutes) to decimal degrees
    private static double nmeaToDegrees(String value) {
        // A non-numeric field throws NumberFormatException.
        double raw = Double.parseDouble(value);
        double degrees = Math.floor(raw / 100);
        // Example: 5230.0 → degrees = floor(52.30) = 52, minutes = 5230 - 5200 = 30, so the result
        // is 52 + 30/60 = 52.5.
        return degrees + (raw - degrees * 100) / 60;
    }

    void showVehicleLocation(MySpinLatLng location) {
        if (location == null) {
            // A sentence without a position is shown as text in the debug view, and the marker is
            // left as it is.
            debugText.setText("Location not found");
        } else {
            MySpinMap map = mapView.getMap();
            MySpinMarkerOptions markerOptions = new MySpinMarkerOptions().position(location).title(member.userModel().getName());
            if (marker == null) {
                marker = map.addMarker(markerOptions);
            } else {
                // Later positions move the existing marker instead of adding a new one.
                marker.setPosition(location);
            }
            // Stored so that the navigate button can recenter on it.
            lastLocation2 = location;
            // Center the camera only on the first position
            if (!cameraCentered) {
                cameraCentered = true;
                // After this first centering, later positions move only the marker, not the
                // camera.
                map.moveCamera(MySpinCameraUpdateFactory.newLatLng(location));
                map.moveCamera(MySpinCameraUpdateFactory.zoomIn());
            }
        }
    }
}
