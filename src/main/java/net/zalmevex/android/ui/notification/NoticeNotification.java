/*
 * Shows one notification that sums up unread notice events. show loads them from
 * NotificationDataHelper and, if shouldNotify agrees, runs the inherited steps in order:
 * collectSenders, loadCircleTitles, buildNotification, buildFromEvents, then loadAvatarAndShow.
 * Tapping opens NotificationcenterActivity.
 */
package net.zalmevex.android.ui.notification;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.List;
import java.util.Map;

import net.zalmevex.android.beta.R;
import net.zalmevex.android.model.EventModel;
import net.zalmevex.android.notificationcenter.NotificationcenterActivity;
import net.zalmevex.android.persistance.DataStore;
import net.zalmevex.android.persistance.NotificationDataHelper;

public final class NoticeNotification extends BaseNotification {

    public NoticeNotification(Context context,
                              DataStore dataStore,
                              String userId,
                              Map<String, List<EventModel>> circleEvents) {
        super(context, dataStore, userId, circleEvents);
    }

    public final void show() {
        events = NotificationDataHelper.getUnreadNoticeEvents(context);
        if (shouldNotify()) {
            collectSenders();
            loadCircleTitles();
            buildNotification();
            buildFromEvents(events);
            loadAvatarAndShow();
        }
    }

    @Override
    protected final PendingIntent createContentIntent() {
        // The request code is the notification id, and FLAG_CANCEL_CURRENT replaces the previous
        // pending intent, so the tap target matches the latest build.
        return PendingIntent.getActivity(
                context,
                R.id.NoticeNotificationID,
                new Intent(context, NotificationcenterActivity.class),
                PendingIntent.FLAG_CANCEL_CURRENT);
    }

    @Override
    protected final String getContentText() {
        String content;
        // With one event the text is that event's formatted line; otherwise the count template is
        // used, e.g. five events give notification_new_messages with 5, and zero events also take
        // this branch.
        if (events.size() == 1) {
            content = EventTextFormatter.create(context).format(events.get(0));
        } else {
            content = context.getString(R.string.notification_new_messages, events.size());
        }
        return content;
    }

    @Override
    protected final String[] getEventTypes() {
        return NotificationDataHelper.NOTICE_EVENT_TYPES;
    }

    @Override
    protected final int getNotificationId() {
        return R.id.NoticeNotificationID;
    }

    @Override
    protected final String getTypeKey() {
        return "8";
    }

    @Override
    protected final NotificationDataHelper.NotificationType getNotificationType() {
        return NotificationDataHelper.NotificationType.NOTICE;
    }
}
