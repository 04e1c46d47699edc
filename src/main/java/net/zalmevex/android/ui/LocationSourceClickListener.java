/*
 * A dialog button listener that sends the user to fix location, using a LocationState captured
 * when the listener is created. It holds an Activity because startWifiScan may start an activity
 * for a result.
 */
package net.zalmevex.android.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

public final class LocationSourceClickListener implements DialogInterface.OnClickListener {
    private final LocationServiceHelper.LocationState state;
    private final Activity activity;

    public static DialogInterface.OnClickListener create(LocationServiceHelper.LocationState state,
                                                         Activity activity) {
        return new LocationSourceClickListener(
                state,
                activity
        );
    }

    private LocationSourceClickListener(LocationServiceHelper.LocationState state, Activity activity) {
        this.state = state;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        final Intent intent;

        // GPS off, or Wi-Fi available, opens location source settings. Only GPS on with Wi-Fi off
        // takes the Wi-Fi scan path. Network state does not affect the choice.
        if (state.gpsDisabled || !state.wifiDisabled) {
            intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            activity.startActivity(intent);
        } else {
            LocationServiceHelper.startWifiScan(activity);
        }
    }
}
