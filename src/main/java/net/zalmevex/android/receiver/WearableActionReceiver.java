/*
 * Handles taps and replies from notification actions once the base account check passes. Each
 * typed action first cancels the notification named in the intent. It then dispatches on a type
 * string to navigation, a chat message for the active group, or starting or stopping the check-in
 * service. Navigation is also reachable through the static helper, which wakes the screen and
 * dismisses the lock screen before opening a navigation view intent.
 */
package net.zalmevex.android.receiver;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.app.RemoteInput;

import timber.log.Timber;

import net.zalmevex.android.FamilonetApplication;
import net.zalmevex.android.persistance.ChatHelper;
import net.zalmevex.android.persistance.DataStore;
import net.zalmevex.android.service.CheckinService;

/**
 * Receives actions triggered from notifications: navigation, chat replies and check-in start/stop.
 */
public class WearableActionReceiver extends StartServiceReceiver {

    /**
     * Builds a "google.navigation:q=lat,lng" URI, for example q=52.5,13.4, and launches it with
     * FLAG_ACTIVITY_NEW_TASK, which starting an activity from a non-activity context requires.
     */
    @SuppressWarnings("deprecation")
    public static void startNavigation(double latitude, double longitude, Context context) {
        Intent intentGoogleMaps = new Intent(Intent.ACTION_VIEW);
        intentGoogleMaps.setData(Uri.parse("google.navigation:q=" + latitude + "," + longitude));
        intentGoogleMaps.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "WearableActionReceiver");
        // The one-second timeout releases the wake lock by itself, so no release call follows.
        wl.acquire(1000L); // wake up the screen

        KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        final KeyguardManager.KeyguardLock kl = km.newKeyguardLock("Familonet");
        kl.disableKeyguard(); // disable lock screen
        // Leave the lock screen for good, then hand the keyguard back so it locks again as normal.
        km.exitKeyguardSecurely(new KeyguardManager.OnKeyguardExitResult() {
            @Override
            public void onKeyguardExitResult(boolean success) {
                kl.reenableKeyguard();
            }
        });

        context.startActivity(intentGoogleMaps); // start navigation
    }

    @Override
    protected final void handleIntent(Context context, Intent intent) {
        // Intents without a type are ignored entirely, and their notification is left in place.
        if (intent.hasExtra("extra_type")) {
            // Id 0 is used when the extra is absent, so cancel then targets notification id 0.
            int notificationId = intent.getIntExtra("extra_notification_id", 0);
            NotificationManagerCompat.from(context).cancel(notificationId);

            switch (intent.getStringExtra("extra_type")) {
                case "navigation":
                    startNavigation(intent.getDoubleExtra("extra_lat", Double.NaN), intent.getDoubleExtra("extra_long", Double.NaN), context);
                    return;
                case "chat":
                    Bundle remoteInput = RemoteInput.getResultsFromIntent(intent);
                    String msg = null;
                    if (remoteInput != null) {
                        // The typed or spoken reply is read from the remote input key; without
                        // remote input results the message stays null and is still passed on.
                        msg = remoteInput.getCharSequence("extra_voice_input").toString();
                    }
                    Timber.i("WearableActionReceiver chat notification, msg: %s", msg);
                    ChatHelper.createMessage(null, msg, DataStore.from(context).getActiveGroupId(), FamilonetApplication.from(context));
                    return;
                case "start_checkin":
                    context.startService(new Intent(context, CheckinService.class));
                    return;
                case "stop_checkin":
                    context.stopService(new Intent(context, CheckinService.class));
                    return;
                default:
                    return;
            }
        }
    }

}
