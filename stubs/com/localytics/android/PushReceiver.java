// Stand-in for the Localytics SDK's com.localytics.android.PushReceiver: logs the Localytics push it
// is given and shows its "message" as a notification drawn with the PushNotificationOptions, opening
// the app's launch screen.
package com.localytics.android;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

public class PushReceiver extends BroadcastReceiver {

    private static final String CHANNEL = "localytics";

    @Override
    public void onReceive(Context context, Intent intent) {
        // No action is checked, so every broadcast is read as a push, while the SDK's receiver
        // also handles GCM registration broadcasts; one without a "message" extra is only logged.
        String message = intent.getStringExtra("message");
        Log.i("Localytics", "push ll=" + intent.getStringExtra("ll") + " message=" + message);
        if (message == null) {
            return;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, "Push", NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL);
        } else {
            builder = new Notification.Builder(context);
        }
        PushNotificationOptions options = Localytics.pushOptions;
        builder.setSmallIcon(options != null && options.smallIcon != 0 ? options.smallIcon : context.getApplicationInfo().icon)
                .setContentTitle(context.getPackageManager().getApplicationLabel(context.getApplicationInfo()))
                .setContentText(message)
                .setAutoCancel(true);
        if (options != null) {
            builder.setColor(options.accentColor);
        }
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch != null) {
            builder.setContentIntent(PendingIntent.getActivity(context, 0, launch, PendingIntent.FLAG_IMMUTABLE));
        }
        manager.notify(message.hashCode(), builder.build());
    }
}
