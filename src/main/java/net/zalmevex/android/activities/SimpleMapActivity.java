package net.zalmevex.android.activities;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import net.zalmevex.android.FamilonetApplication;
import net.zalmevex.android.beta.R;
import net.zalmevex.android.fragments.FamilyMapFragment;
import net.zalmevex.android.fragments.MapFragment;
import net.zalmevex.android.model.EventModel;
import net.zalmevex.android.model.LocationModel;
import net.zalmevex.android.model.UserModel;
import net.zalmevex.android.persistance.DataStore;
import net.zalmevex.android.ui.map.LocationItem;

/**
 * Shows the family map centred on coordinates from the intent or from a check-in event. Its
 * settings are passed straight to the fragment.
 */
public class SimpleMapActivity extends BaseActivity implements MapFragment.MapUpdateListener {

    /**
     * NaN means that no coordinates were supplied. onMapReady skips moving the camera while either
     * value is NaN.
     */
    private double longitude = Double.NaN;
    private double latitude = Double.NaN;

    private FamilyMapFragment mapFragment;

    private boolean locationEnabled = false;
    private boolean requestLocation = false;
    private String requestedUserOnStart;
    private String showUserOnStart;
    private String showZoneOnStart;
    private LocationModel checkinLocation;
    private boolean cameraMoved = false;
    private boolean centerMap;
    private LocationItem markerInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.default_fragment_layout_toolbar_red);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        Intent intent = getIntent();
        // Coordinates are used only when both extras are present, so a lone latitude or longitude
        // is ignored.
        if (intent.hasExtra("longitude") && intent.hasExtra("latitude")) {
            this.longitude = intent.getDoubleExtra("longitude", Double.NaN);
            this.latitude = intent.getDoubleExtra("latitude", Double.NaN);
        }
        this.centerMap = intent.getBooleanExtra("center_map", false);
        // Location is always disabled on this screen, whatever the intent says.
        this.locationEnabled = false;
        this.requestLocation = intent.getBooleanExtra("request_location", false);
        requestedUserOnStart = intent.getStringExtra("requested_user_on_start");
        showUserOnStart = intent.getStringExtra("show_user_on_start");
        showZoneOnStart = intent.getStringExtra("show_zone_on_start");

        // A check-in takes priority over the longitude and latitude extras. Its location also
        // supplies the marker label.
        if (intent.hasExtra("checkin_model_id")) {
            String checkinModelId = intent.getStringExtra("checkin_model_id");
            EventModel model = DataStore.from(FamilonetApplication.from(this)).getModel(checkinModelId, EventModel.class);
            checkinLocation = (LocationModel) model.getAssociatedModel();
            this.longitude = checkinLocation.getLongitude();
            this.latitude = checkinLocation.getLatitude();
            UserModel publisher = model.getPublisher();
            // If the publisher has been deleted, the marker label falls back to the "member
            // deleted" text.
            this.markerInfo = new LocationItem(checkinLocation, (publisher != null ? publisher.getName() : getString(R.string.member_model_deleted)));
        }

        // add family map fragment
        mapFragment = new FamilyMapFragment();
        // A non-empty requested user switches the fragment into requested-user mode. Otherwise the
        // default view is used.
        if (!TextUtils.isEmpty(requestedUserOnStart)) {
            mapFragment.showRequestedUser(this);
        } else {
            mapFragment.showDefault();
        }
        mapFragment.locationEnabled = this.locationEnabled;
        mapFragment.requestLocation = this.requestLocation;
        mapFragment.requestedUserOnStart = this.requestedUserOnStart;
        mapFragment.showUserOnStart = this.showUserOnStart;
        mapFragment.showZoneOnStart = this.showZoneOnStart;
        // The marker is assigned only when a check-in supplied one, so the fragment keeps its own
        // value otherwise.
        if (this.markerInfo != null) {
            mapFragment.markerInfo = this.markerInfo;
        }
        // The fragment reports map readiness back to this activity, which sets the first camera
        // position.
        mapFragment.mapUpdateListener = this;
        mapFragment.showLocationButton = false;

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.child_activity_content_container, mapFragment, "FAMILY_MAP");
        ft.commit();

        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(R.string.actionbar_title_map);
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Detaches this activity from the fragment's updates once the screen is no longer visible.
        mapFragment.removeListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.simple_map, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The center button appears only when the caller passed center_map=true.
        menu.findItem(R.id.menu_center_map).setVisible(centerMap);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;

            case R.id.menu_center_map:
                // This assumes coordinates were given. It uses the same values as the first camera
                // move.
                LatLng position = new LatLng(this.latitude, this.longitude);
                mapFragment.animateToLocation(position);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }


    /*
        Map callbacks
     */

    @Override
    public final void onMapReady(GoogleMap map) {
        // The camera moves only on the first ready callback. Later map callbacks keep whatever
        // position the user has panned to.
        if (!cameraMoved && !Double.isNaN(this.longitude) && !Double.isNaN(this.latitude)) {
            cameraMoved = true;
            // Zoom level 15 is used for the initial close-up on the target location.
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(this.latitude, this.longitude), 15f));
        }
    }

    @Override
    public final void onLocationChanged(Location myLocation) {
        // not used
    }

    @Override
    public void onBackPressed() {
        // make sure that we don't finish when the map fragment is dealing with the back press
        if (!mapFragment.dismissSelection(false, false)) {
            super.onBackPressed();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A RESULT_OK for request code 100 is passed on to this screen's caller, and this screen
        // closes.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
