/*
 * onCreate starts a Play Services location client and hands it to a GeofenceManager.
 * onHandleIntent runs on the IntentService worker thread: it waits for that connection, loads all
 * zones from DataStore and passes them to updateGeofences. The connection callbacks only set the
 * connectionFailed flag, which ends the wait, and onDestroy disconnects the client.
 */
package net.zalmevex.android.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;

import java.util.List;

import net.zalmevex.android.geo.GeofenceManager;
import net.zalmevex.android.model.ZoneModel;
import net.zalmevex.android.persistance.DataStore;
import net.zalmevex.android.util.common.AccountUtils;
import timber.log.Timber;

/**
 * This service is responsible for updating geofence data when the geofence setup has been
 * changed. It will be executed like a job so, if the service is called while another fence setup
 * still running, it will get enqueued
 */
public class GeoFenceUpdateService extends IntentService implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    private GoogleApiClient googleApiClient;
    private GeofenceManager geofenceManager;
    private DataStore dataStore;
    /*
        Set if the apiClient could not connect
     */
    private volatile boolean connectionFailed;


    public GeoFenceUpdateService() {
        super("GeoFenceUpdateService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        dataStore = DataStore.from(this);
        connectionFailed = false;

        googleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        googleApiClient.connect();

        geofenceManager = new GeofenceManager(this, googleApiClient);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Without an account nothing is registered, and the intent is only logged.
        if (AccountUtils.hasAccount(this)) {
            Timber.tag("GeoFenceUpdateService").i("Updating Android geofences...");

            // Checks the connection once a second. An interrupt is logged and the wait goes on.
            while (!googleApiClient.isConnected()) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    Timber.tag("GeoFenceUpdateService").e(e, "Error while waiting for connected location client");
                }
                // Wait for the GooglePlayServices to connect until the connection failed
                if (connectionFailed) {
                    Timber.tag("GeoFenceUpdateService").w("Connecting to Google Play services failed");
                    return;
                }
            }
            List<ZoneModel> allZones = dataStore.getAllZones();
            // Rechecks the client GeofenceManager holds, the same one built in onCreate, in case
            // it dropped after the wait ended.
            if (!geofenceManager.googleApiClient.isConnected()) {
                Timber.tag("GeofenceManager").i("update failed - Location Client not connected");
                return;
            }
            Timber.tag("GeofenceManager").i("Start updating geo fences...");
            geofenceManager.updateGeofences(allZones);
        } else {
            Timber.tag("GeoFenceUpdateService").w("Updating Android geofences failed because no account exists");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (googleApiClient != null) {
            googleApiClient.disconnect();
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        connectionFailed = true;
    }
}
