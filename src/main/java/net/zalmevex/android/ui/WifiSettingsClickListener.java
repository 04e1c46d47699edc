/*
 * Listener for the Activate button of the location service dialog. It picks a settings screen from
 * the LocationState captured when the dialog was built and starts it from the stored Context.
 */
package net.zalmevex.android.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

final class WifiSettingsClickListener implements DialogInterface.OnClickListener {
    private final LocationServiceHelper.LocationState state;
    private final Context context;

    public static DialogInterface.OnClickListener create(LocationServiceHelper.LocationState state, Context context) {
        return new WifiSettingsClickListener(
                state,
                context
        );
    }

    private WifiSettingsClickListener(LocationServiceHelper.LocationState state, Context context) {
        this.state = state;
        this.context = context;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent;

        // Only GPS on with Wi-Fi off leads to Wi-Fi settings. Every other case, including all
        // sources off, opens location source settings, and network state is not consulted.
        if (!state.gpsDisabled && state.wifiDisabled) {
            intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
        } else {
            intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        }

        context.startActivity(intent);
    }
}
