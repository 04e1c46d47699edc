/*
 * A dialog button listener with the same routing as LocationSourceClickListener, driven by a
 * LocationState captured at creation. It either opens location source settings or starts the Wi-Fi
 * scan request through LocationServiceHelper.
 */
package net.zalmevex.android.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

public final class PreciseLocationSourceClickListener implements DialogInterface.OnClickListener {
    private final LocationServiceHelper.LocationState state;
    private final Activity activity;

    public static DialogInterface.OnClickListener create(LocationServiceHelper.LocationState state,
                                                         Activity activity) {
        return new PreciseLocationSourceClickListener(
                state,
                activity
        );
    }

    private PreciseLocationSourceClickListener(LocationServiceHelper.LocationState state, Activity activity) {
        this.state = state;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        final Intent intent;

        // For example, GPS on with Wi-Fi off goes to startWifiScan. GPS off with Wi-Fi off still
        // goes to location settings, whatever the network state.
        if (state.gpsDisabled || !state.wifiDisabled) {
            intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            activity.startActivity(intent);
        } else {
            LocationServiceHelper.startWifiScan(activity);
        }
    }
}
