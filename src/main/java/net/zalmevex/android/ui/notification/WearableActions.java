/*
 * Builds notification actions whose taps are broadcast to WearableActionReceiver, each tagged with
 * an extra_type and the id of its notification. createReplyAction attaches a text or voice input;
 * createNavigateAction carries a user id and coordinates.
 */
package net.zalmevex.android.ui.notification;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.RemoteInput;

import net.zalmevex.android.beta.R;
import net.zalmevex.android.model.LocationModel;
import net.zalmevex.android.model.UserModel;
import net.zalmevex.android.receiver.WearableActionReceiver;

public final class WearableActions {

    /**
     * Reply text arrives in the RemoteInput results under the key extra_voice_input, and the
     * receiver must read it with that same key.
     */
    public static NotificationCompat.Action createReplyAction(Context context, int notificationId, int requestCode) {
        Intent intent = new Intent(context, WearableActionReceiver.class);
        intent.putExtra("extra_type", "chat").putExtra("extra_notification_id", notificationId);
        // Intent equality ignores extras, so with FLAG_CANCEL_CURRENT a second action with this
        // request code and target would cancel the earlier one; each action needs its own request
        // code.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
                requestCode,
                intent,
                PendingIntent.FLAG_CANCEL_CURRENT);

        RemoteInput remoteInput = new RemoteInput.Builder("extra_voice_input").build();
        return new NotificationCompat.Action.Builder(R.drawable.icon_message_new_white,
                context.getString(R.string.notification_action_reply),
                pendingIntent).addRemoteInput(remoteInput).build();
    }

    /**
     * model and location must be non-null; the label names the user, and the coordinates sent are
     * the location's latitude and longitude.
     */
    public static NotificationCompat.Action createNavigateAction(Context context, int notificationId, int requestCode, UserModel model, LocationModel location) {
        Intent intent = new Intent(context, WearableActionReceiver.class);
        intent.putExtra("extra_type", "navigation")
                .putExtra("extra_user_id", model.getId())
                .putExtra("extra_lat", location.getLatitude())
                .putExtra("extra_long", location.getLongitude())
                .putExtra("extra_notification_id", notificationId);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
                requestCode,
                intent,
                PendingIntent.FLAG_CANCEL_CURRENT);

        return new NotificationCompat.Action.Builder(R.drawable.icon_map_new_white,
                context.getString(R.string.notification_navigate_to, model.getName()),
                pendingIntent).build();
    }
}
