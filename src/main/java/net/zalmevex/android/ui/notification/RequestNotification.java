/*
 * Shows a notification for open incoming requests, titled with the requesters' names and offering
 * a send-location action. show loads unread request events and, if shouldNotify agrees, rebuilds
 * the inherited publishers list from the DataStore's incoming requests. When at least one
 * requester remains, the send-location action goes on the phone and wearable, a reply action on
 * the wearable only, and the notification is shown. Tapping opens GroupActivity on its check-in
 * screen for the notification's circles.
 */
package net.zalmevex.android.ui.notification;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import java.util.List;
import java.util.Map;

import net.zalmevex.android.activities.GroupActivity;
import net.zalmevex.android.beta.R;
import net.zalmevex.android.model.EventModel;
import net.zalmevex.android.model.RequestModel;
import net.zalmevex.android.model.UserModel;
import net.zalmevex.android.persistance.DataStore;
import net.zalmevex.android.persistance.NotificationDataHelper;
import net.zalmevex.android.receiver.WearableActionReceiver;

public final class RequestNotification extends BaseNotification {

    public RequestNotification(Context context,
                               DataStore dataStore,
                               String userId,
                               Map<String, List<EventModel>> circleEvents) {
        super(context, dataStore, userId, circleEvents);
    }

    public final void show() {
        events = NotificationDataHelper.getUnreadRequestEvents(context);
        if (shouldNotify()) {
            collectSenders();
            loadCircleTitles();
            // Whatever collectSenders put in publishers is discarded, so the request creators
            // gathered below are the only names getTitle sees.
            publishers.clear();

            // Collect each distinct sender of an open incoming request
            List<RequestModel> incomingRequests = dataStore.getIncomingRequests(false);
            for (RequestModel request : incomingRequests) {
                UserModel sender = request.getCreator();
                // Duplicates are found with contains, which relies on UserModel equality, and null
                // creators are skipped, so two requests from one person give one entry.
                if (sender == null || publishers.contains(sender)) {
                    continue;
                }
                publishers.add(sender);
            }

            // If no requester is left, nothing is shown, even when unread request events exist.
            if (!publishers.isEmpty()) {
                buildNotification();
                Intent intent = new Intent(context, WearableActionReceiver.class);
                intent.putExtra("extra_type", "start_checkin")
                        .putExtra("extra_notification_id", R.id.RequestNotificationID);
                PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 300, intent, PendingIntent.FLAG_CANCEL_CURRENT);
                NotificationCompat.Action action = new NotificationCompat.Action.Builder(
                        R.drawable.checkin_icon_centered_big,
                        context.getString(R.string.notification_send_location),
                        pendingIntent
                ).build();
                NotificationCompat.WearableExtender extension = new NotificationCompat.WearableExtender();
                // The wearable gets both the reply and send-location actions; the phone gets only
                // send-location, through builder.addAction below.
                extension.addAction(WearableActions.createReplyAction(context, R.id.RequestNotificationID, mainRequestCode));
                extension.addAction(action);
                buildNotification();
                builder.addAction(action).extend(extension);
                loadAvatarAndShow();
            }
        }
    }

    @Override
    protected final PendingIntent createContentIntent() {
        // The request code is the notification id; with FLAG_CANCEL_CURRENT each build replaces
        // the previous pending intent, so the circle ids extra stays current.
        return PendingIntent.getActivity(
                context,
                R.id.RequestNotificationID,
                new Intent(context, GroupActivity.class)
                        .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        .putExtra("start_activity", "CheckIn")
                        .putExtra("start_from_notification", true)
                        .putExtra("circle", getCircleIds()),
                PendingIntent.FLAG_CANCEL_CURRENT);
    }

    @Override
    protected final String getContentText() {
        // The question text is fixed; the requester names go in the title instead.
        return context.getString(R.string.checkin_question);
    }

    @Override
    protected final String getTitle() {
        String title;
        // One requester gives their name and two give "A <suffix> B". Three or more, e.g. 3, give
        // the family_member template with 3, and an empty list also falls to that template.
        if (publishers.size() == 1) {
            title = publishers.get(0).getName();
        } else if (publishers.size() == 2) {
            title = publishers.get(0).getName() + " " +
                    context.getString(R.string.event_checkin_company_suffix) + " " +
                    publishers.get(1).getName();
        } else {
            title = context.getString(R.string.family_member, publishers.size());
        }
        return title;
    }

    @Override
    protected final NotificationCompat.Style createStyle() {
        return null;
    }

    @Override
    protected final String[] getEventTypes() {
        return NotificationDataHelper.REQUEST_EVENT_TYPES;
    }

    @Override
    protected final int getNotificationId() {
        return R.id.RequestNotificationID;
    }

    @Override
    protected final String getTypeKey() {
        return "1";
    }

    @Override
    protected final NotificationDataHelper.NotificationType getNotificationType() {
        return NotificationDataHelper.NotificationType.REQUEST;
    }
}
