/*
 * Shows a high-priority notification for a single alert event tied to a location. show wraps the
 * event in a one-element list, runs the base sender and content steps, then overrides the lights,
 * priority and count. It then adds a wearable navigate action toward the location's creator and a
 * reply action, and posts through the base avatar path. The id comes from the publisher id, so a
 * newer alert from the same publisher replaces the older one.
 */
package net.zalmevex.android.ui.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.zalmevex.android.activities.GroupActivity;
import net.zalmevex.android.beta.R;
import net.zalmevex.android.model.EventModel;
import net.zalmevex.android.model.LocationModel;
import net.zalmevex.android.model.UserModel;
import net.zalmevex.android.persistance.DataStore;
import net.zalmevex.android.persistance.NotificationDataHelper;
import net.zalmevex.android.util.common.LocationStore;

public final class AlertNotification extends BaseNotification {

    /**
     * Kept for createContentIntent, which runs later inside loadAvatarAndShow and opens the
     * profile of this location's creator.
     */
    private LocationModel location;

    public AlertNotification(Context context, DataStore dataStore, String userId, Map<String, List<EventModel>> circleEvents) {
        super(context, dataStore, userId, circleEvents);
    }

    public final void show(LocationModel location, EventModel event) {
        this.location = location;
        this.events = new ArrayList<>(1);
        this.events.add(event);

        // collectSenders must come before buildNotification and loadAvatarAndShow, because both
        // read publishers and publisherIds.
        collectSenders();
        buildNotification();

        // Applied after buildNotification so these values replace the base defaults; setNumber(0)
        // undoes the count of 1 that buildNotification set from the one-element list.
        builder.setLights(ContextCompat.getColor(context, R.color.zalmevex_red_4_base), 300, 700)
                .setPriority(Notification.PRIORITY_HIGH)
                .setNumber(0);

        UserModel user = dataStore.getModel(location.getCreatorId(), UserModel.class);

        LocationModel locationModel = location;

        // fall back to the creator's latest known location if the given one has no valid coordinates
        if (location.getLatitude() == null || location.getLongitude() == null ||
                Double.isNaN(location.getLatitude()) || Double.isNaN(location.getLongitude())) {
            locationModel = LocationStore.loadLatestLocation(dataStore, user);
        }

        if (locationModel != null) {
            builder.extend(new NotificationCompat.WearableExtender().addAction(WearableActions.createNavigateAction(context, getNotificationId(), userRequestCode, user, locationModel)));
        }
        addReplyAction();
        loadAvatarAndShow();
    }

    @Override
    protected final String getContentText() {
        return EventTextFormatter.create(context).format(events.get(0));
    }

    @Override
    protected final String[] getEventTypes() {
        return NotificationDataHelper.ALERT_EVENT_TYPES;
    }

    @Override
    protected final int getNotificationId() {
        // Used both as the notification id and as the PendingIntent request code; equal publisher
        // ids give equal ids, so notify replaces the earlier alert and FLAG_CANCEL_CURRENT
        // replaces its intent.
        return events.get(0).getPublisherId().hashCode();
    }

    @Override
    protected final String getTypeKey() {
        return "2";
    }

    @Override
    protected final NotificationDataHelper.NotificationType getNotificationType() {
        return NotificationDataHelper.NotificationType.ALERT;
    }

    @Override
    protected final String getTitle() {
        return events.get(0).getPublisher().getName();
    }

    @Override
    protected final PendingIntent createContentIntent() {
        return PendingIntent.getActivity(
                context,
                getNotificationId(),
                new Intent(context, GroupActivity.class)
                        .putExtra("start_activity", "ProfileFragment")
                        .putExtra("USER_ID", location.getCreatorId()),
                PendingIntent.FLAG_CANCEL_CURRENT
        );
    }

    @Override
    protected final PendingIntent createDeleteIntent() {
        // Returning null makes loadAvatarAndShow skip setDeleteIntent, so dismissing an alert does
        // not start SetEventsReadService.
        return null;
    }

    @Override
    protected final NotificationCompat.Style createStyle() {
        // Null makes buildNotification leave the builder without a style.
        return null;
    }
}
