/*
 * Shows or removes one notification that points the user to the system location settings when both
 * GPS and network location are off. The decision combines the device's location state with the
 * current user and that user's tracking mode for the active group, so a user tracked "never" gets
 * no warning. Because one fixed notification id is reused, each broadcast either replaces or
 * cancels the same notification.
 */
package net.zalmevex.android.receiver;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.ContextCompat;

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
        NotificationManagerCompat manager = NotificationManagerCompat.from(context);
        LocationServiceHelper.LocationState locationState = new LocationServiceHelper.LocationState(context);
        DataStore dataStore = DataStore.from(context);
        UserModel user = dataStore.getCurrentUser();

        // All three conditions must hold: a current user exists, both providers are disabled, and
        // the active group's tracking mode is anything but "never"; a null tracking mode also
        // counts as not "never".
        if (user != null && locationState.gpsDisabled && locationState.networkDisabled &&
                !"never".equals(user.getTrackingMode(dataStore.getActiveGroupId()))) {

            // Priority 1 is the high priority level, and tapping opens the location source
            // settings; FLAG_CANCEL_CURRENT replaces any earlier pending intent with request code
            // 0.
            Notification notification = new NotificationCompat.Builder(context)
                    .setPriority(1)
                    .setContentTitle(context.getString(R.string.notification_title_new_event))
                    .setContentText(context.getString(R.string.notification_content_location_services_disabled))
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(context.getString(R.string.notification_content_location_services_disabled)))
                    .setColor(ContextCompat.getColor(context, R.color.zalmevex_red_4_base))
                    .setSmallIcon(R.drawable.ic_zalmevex_notification)
                    .setContentIntent(PendingIntent.getActivity(context, 0, new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), PendingIntent.FLAG_CANCEL_CURRENT))
                    .setGroup("0")
                    .build();
            manager.notify(R.id.LocationServicesNotificationID, notification);
        } else {
            // Any other state, such as a provider being turned back on, removes a notification
            // posted earlier under the same id.
            manager.cancel(R.id.LocationServicesNotificationID);
        }
    }

}
