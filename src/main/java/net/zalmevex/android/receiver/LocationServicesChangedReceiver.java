package net.zalmevex.android.receiver;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.support.v4.app.ab;
import android.support.v4.app.ai;
import android.support.v4.content.c_2;

import net.zalmevex.android.beta.R;
import net.zalmevex.android.model.UserModel;
import net.zalmevex.android.persistance.DataStore;
import net.zalmevex.android.ui.LocationServiceHelper;

/**
 * Provides a notification if gps and wifi location services have been disabled.
 */
public class LocationServicesChangedReceiver extends StartServiceReceiver {

    @Override
    protected final void handleIntent(Context context, Intent intent) {
        ai manager = ai.a(context);
        LocationServiceHelper.LocationState locationState = new LocationServiceHelper.LocationState(context);
        DataStore dataStore = DataStore.from(context);
        UserModel user = dataStore.getCurrentUser();

        // The notice is shown only when a user exists, both GPS and network location are off, and
        // the tracking mode for the active group is not "never".
        if (user != null && locationState.gpsDisabled && locationState.networkDisabled &&
                !"never".equals(user.getTrackingMode(dataStore.getActiveGroupId()))) {

            Notification notification = new ab.d_2(context)
                    .d(1)
                    .a(context.getString(R.string.notification_title_new_event))
                    .b(context.getString(R.string.notification_content_location_services_disabled))
                    .a(new ab.c_2().a(context.getString(R.string.notification_content_location_services_disabled)))
                    .e(c_2.b(context, R.color.zalmevex_red_4_base))
                    .a(R.drawable.ic_zalmevex_notification)
                    .a(PendingIntent.getActivity(context, 0, new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), PendingIntent.FLAG_CANCEL_CURRENT))
                    .b("0")
                    .b();
            manager.a(R.id.LocationServicesNotificationID, notification);
        } else {
            // Cancelling by the same id removes an earlier notice once a provider is back on or
            // tracking is set to "never".
            manager.a(R.id.LocationServicesNotificationID);
        }
    }

}
