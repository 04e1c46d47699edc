/*
 * Shows a notification for unread user events, narrowed to members joining a circle. show loads
 * the events and drops every other type. Only then does it ask shouldNotify and run the inherited
 * build steps, so the count and text reflect circle joins alone.
 */
package net.zalmevex.android.ui.notification;

import android.content.Context;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.zalmevex.android.beta.R;
import net.zalmevex.android.model.EventModel;
import net.zalmevex.android.persistance.DataStore;
import net.zalmevex.android.persistance.NotificationDataHelper;

public final class UserNotification extends BaseNotification {

    public UserNotification(Context context,
                            DataStore dataStore,
                            String userId,
                            Map<String, List<EventModel>> circleEvents) {
        super(context, dataStore, userId, circleEvents);
    }

    public final void show() {
        events = NotificationDataHelper.getUnreadUserEvents(context);
        // Filtering goes through the iterator's remove, so the list shrinks while being walked
        // without a ConcurrentModificationException; the list from getUnreadUserEvents must
        // therefore support removal.
        for (Iterator<EventModel> iterator = events.iterator(); iterator.hasNext(); ) {
            EventModel eventModel = iterator.next();
            if (eventModel.getType() != EventModel.Type.CIRCLE_JOINED) {
                iterator.remove();
            }
        }
        if (shouldNotify()) {
            collectSenders();
            loadCircleTitles();
            buildNotification();
            buildFromEvents(events);
            loadAvatarAndShow();
        }
    }

    @Override
    protected final String getContentText() {
        String content;
        // A single join reads as the circle_joined_push line for its publisher, while two or more
        // use the count template, e.g. 2 joins give notification_new_messages with 2.
        if (events.size() == 1) {
            content = EventTextFormatter.create(context).format(events.get(0));
        } else {
            content = context.getString(R.string.notification_new_messages, events.size());
        }
        return content;
    }

    @Override
    protected final String[] getEventTypes() {
        return NotificationDataHelper.USER_EVENT_TYPES;
    }

    @Override
    protected final int getNotificationId() {
        return R.id.UserNotificationID;
    }

    @Override
    protected final String getTypeKey() {
        return "5";
    }

    @Override
    protected final NotificationDataHelper.NotificationType getNotificationType() {
        return NotificationDataHelper.NotificationType.USER;
    }
}
