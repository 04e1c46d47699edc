/*
 * Builds the location-services dialog from a LocationState snapshot of GPS, network and Wi-Fi
 * availability, and supplies rules that decide from the same snapshot whether a dialog is due. The
 * flags are read once, when LocationState is constructed, so the dialog, its Activate listener and
 * the rules all see the same values even if settings change while it is open. When GPS and network
 * are both off, the dialog shows only a deactivated message; otherwise it lists each source with
 * an on or off icon. startWifiScan is the path the location source listeners take when GPS is on
 * and Wi-Fi is off.
 */
package net.zalmevex.android.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import net.zalmevex.android.beta.R;
import net.zalmevex.android.geo.GeoUtils;

public final class LocationServiceHelper {

    /**
     * Inflates the custom layout, fills it from state, wraps it in a themed cancelable dialog and
     * returns the dialog already shown. Activate goes through WifiSettingsClickListener, and Close
     * has no listener.
     */
    public static AlertDialog showLocationServiceDialog(Context context, LocationState state, boolean showCheckbox) {
        View view = View.inflate(context, R.layout.location_service_dialog, null);
        CheckBox checkBox = (CheckBox) view.findViewById(R.id.location_service_dialog_checkbox);
        // When the checkbox is shown, ticking it stores the choice under the specific-dialog
        // setting. Otherwise it is removed from the layout entirely.
        if (showCheckbox) {
            checkBox.setOnCheckedChangeListener(SpecificDialogToggleListener.create(context));
        } else {
            checkBox.setVisibility(View.GONE);
        }

        // With both main providers off, the per-source list is hidden and only the deactivated
        // message remains. For example, GPS off, network off and Wi-Fi on still takes this branch,
        // because Wi-Fi is not checked here.
        if (state.gpsDisabled && state.networkDisabled) {
            view.findViewById(R.id.location_service_dialog_options).setVisibility(View.GONE);
            TextView titleTextView = (TextView) view.findViewById(R.id.location_service_dialog_title);
            titleTextView.setText(R.string.location_service_deactivated_dialog_message);
        } else {
            TextView titleTextView = (TextView) view.findViewById(R.id.location_service_dialog_title);
            titleTextView.setText(R.string.location_service_precise_deactivated_dialog_message);

            // The same two drawable instances are shared by all three rows.
            Drawable greenDrawable = ContextCompat.getDrawable(context, R.drawable.icn_location_service_dialog_on);
            Drawable redDrawable = ContextCompat.getDrawable(context, R.drawable.icn_location_service_dialog_off);

            TextView wifiTextView = (TextView) view.findViewById(R.id.location_service_dialog_wifi);
            wifiTextView.setCompoundDrawablesWithIntrinsicBounds(
                    null,
                    null,
                    state.wifiDisabled ? redDrawable : greenDrawable,
                    null
            );

            TextView gpsTextView = (TextView) view.findViewById(R.id.location_service_dialog_gps);
            gpsTextView.setCompoundDrawablesWithIntrinsicBounds(
                    null,
                    null,
                    state.gpsDisabled ? redDrawable : greenDrawable,
                    null
            );

            TextView networkTextView = (TextView) view.findViewById(R.id.location_service_dialog_network);
            networkTextView.setCompoundDrawablesWithIntrinsicBounds(
                    null,
                    null,
                    state.networkDisabled ? redDrawable : greenDrawable,
                    null
            );
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context, DialogHelper.getDialogTheme());
        // The title uses the same both-off test as the body, so the heading and the content agree.
        builder.setTitle(state.gpsDisabled && state.networkDisabled ? R.string.location_service_deactivated_dialog_title :
                R.string.location_service_precise_dialog_title)
                .setCancelable(true)
                .setPositiveButton(
                        R.string.activate,
                        WifiSettingsClickListener.create(state, context)
                )
                .setNegativeButton(R.string.close, null);
        builder.setView(view);

        AlertDialog dialog = builder.create();
        dialog.show();
        return dialog;
    }

    /**
     * On API 18 and above, asks the system to allow Wi-Fi scanning even while Wi-Fi is off, with
     * 141 as the request code for onActivityResult. If no activity handles that intent, or on
     * older releases, it opens the Wi-Fi settings screen instead.
     */
    static void startWifiScan(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            try {
                activity.startActivityForResult(new Intent(WifiManager.ACTION_REQUEST_SCAN_ALWAYS_AVAILABLE),
                        141);
            } catch (ActivityNotFoundException e) {
                activity.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
            }
        } else {
            activity.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
        }
    }

    /**
     * Makes a decision from a LocationState. In every subclass here, featureOff forces the result
     * to false.
     */
    public static abstract class LocationRule {
        public abstract boolean isSatisfied(LocationState state, boolean featureOff);
    }

    /**
     * Snapshot of three provider flags, each stored negated, so true means that source is
     * unavailable.
     */
    public static final class LocationState {
        public final boolean gpsDisabled;
        public final boolean networkDisabled;
        public final boolean wifiDisabled;

        public LocationState(Context context) {
            gpsDisabled = !GeoUtils.isGpsEnabled(context);
            networkDisabled = !GeoUtils.isNetworkEnabled(context);
            wifiDisabled = !GeoUtils.isWifiAvailable(context);
        }
    }

    /**
     * True when any of the three sources is off; for example, only Wi-Fi off gives true.
     */
    public static final class AnyOffRule extends LocationRule {
        @Override
        public final boolean isSatisfied(LocationState state, boolean featureOff) {
            return !featureOff && (state.gpsDisabled || state.networkDisabled || state.wifiDisabled);
        }
    }

    /**
     * True only when GPS and network are both off, the same case that hides the source list in the
     * dialog.
     */
    public static final class BothOffRule extends LocationRule {
        @Override
        public final boolean isSatisfied(LocationState state, boolean featureOff) {
            return !featureOff && state.gpsDisabled && state.networkDisabled;
        }
    }

    /**
     * True when GPS is off and at least one of network or Wi-Fi is also off.
     */
    public final static class GpsOffWithOtherRule extends LocationRule {
        @Override
        public final boolean isSatisfied(LocationState state, boolean featureOff) {
            return !featureOff && state.gpsDisabled && (state.networkDisabled || state.wifiDisabled);
        }
    }

    /**
     * XOR is true when exactly one side is off: GPS alone, or network/Wi-Fi alone. For example,
     * GPS off with network and Wi-Fi on gives true. GPS off with Wi-Fi off gives false, and so
     * does everything on.
     */
    public final static class MismatchedRule extends LocationRule {
        @Override
        public final boolean isSatisfied(LocationState state, boolean featureOff) {
            return !featureOff && (state.gpsDisabled ^ (state.networkDisabled || state.wifiDisabled));
        }
    }
}
