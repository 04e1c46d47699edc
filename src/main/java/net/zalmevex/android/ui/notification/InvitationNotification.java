/*
 * Shows one notification for the user's pending circle invitations. show reads the incoming
 * invitations from the DataStore and, when there is at least one, fills the inherited sender
 * lists. It then sets title, text, count and big-text style on the inherited builder and hands off
 * to loadAvatarAndShow. The list given to the constructor marks which invitations are new, and
 * shouldNotify compares it with the stored list. Tapping opens GroupPickerActivity.
 */
package net.zalmevex.android.ui.notification;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.zalmevex.android.activities.GroupPickerActivity;
import net.zalmevex.android.beta.R;
import net.zalmevex.android.model.EventModel;
import net.zalmevex.android.model.InvitationModel;
import net.zalmevex.android.persistance.DataStore;
import net.zalmevex.android.persistance.NotificationDataHelper;

public final class InvitationNotification extends BaseNotification {

    /**
     * Invitations from the current update, matched by equals against the stored list in
     * shouldNotify; null makes shouldNotify return true.
     */
    private final List<InvitationModel> newInvitations;
    /**
     * Set only by show; getContentText and buildNotification dereference it, so show must run
     * before them.
     */
    private List<InvitationModel> incomingInvitations;

    public InvitationNotification(Context context,
                                  DataStore dataStore,
                                  String userId,
                                  Map<String, List<EventModel>> circleEvents,
                                  List<InvitationModel> newInvitations) {
        super(context, dataStore, userId, circleEvents);
        this.newInvitations = newInvitations;
    }

    public final void show() {
        incomingInvitations = dataStore.getIncomingInvitations();
        if (!incomingInvitations.isEmpty()) {
            collectSenders();
            buildNotification();
            loadAvatarAndShow();
        }
    }

    @Override
    protected final boolean shouldNotify() {
        // If either list is unknown, the notification is allowed rather than suppressed.
        if (incomingInvitations == null || newInvitations == null) {
            return true;
        }
        // Otherwise it notifies only if some stored invitation is also new; e.g. stored [A, B] and
        // new [C] returns false.
        for (InvitationModel invitation : incomingInvitations) {
            if (newInvitations.contains(invitation)) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected final PendingIntent createContentIntent() {
        Intent intent = new Intent(context, GroupPickerActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The notification id doubles as request code, and FLAG_CANCEL_CURRENT replaces any
        // earlier pending intent for the same activity intent, so a tap uses the latest one.
        return PendingIntent.getActivity(context, R.id.InvitationNotificationID, intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    @Override
    protected final void collectSenders() {
        publisherIds = new ArrayList<>();
        publishers = new ArrayList<>();
        if (incomingInvitations != null) {
            for (InvitationModel model : incomingInvitations) {
                // Creators are deduplicated by id, and invitations without a creator object are
                // skipped. So publishers can be shorter than the invitation list.
                if (!publisherIds.contains(model.getCreatorId()) && model.getCreator() != null) {
                    publisherIds.add(model.getCreatorId());
                    publishers.add(model.getCreator());
                }
            }
            // singlePublisher is set only when exactly one distinct creator remains; otherwise it
            // keeps its previous value.
            if (publishers.size() == 1) {
                singlePublisher = publishers.get(0);
            }
        }
    }

    @Override
    protected final String getContentText() {
        String content;
        // This branches on invitation count, not sender count: two invitations from one creator
        // still get the generic text, even though singlePublisher is set.
        if (incomingInvitations.size() == 1) {
            InvitationModel model = incomingInvitations.get(0);
            content = context.getString(R.string.notification_content_invitation_single, model.getCreatorName(), model.getCircleName());
        } else {
            content = context.getString(R.string.notification_content_invitation_multiple);
        }
        return content;
    }

    @Override
    protected final String getTitle() {
        return context.getString(R.string.app_name);
    }

    @Override
    protected final void buildNotification() {
        builder.setContentTitle(getTitle());
        builder.setContentText(getContentText());
        // The badge counts every stored incoming invitation, not only the new ones.
        builder.setNumber(incomingInvitations.size());
        NotificationCompat.Style style = createStyle();
        if (style != null) {
            builder.setStyle(style);
        }
    }

    @Override
    protected final NotificationCompat.Style createStyle() {
        return new NotificationCompat.BigTextStyle().bigText(getContentText());
    }

    @Override
    protected final String[] getEventTypes() {
        // An empty array, since this notification is driven by the invitation list rather than by
        // event types.
        return new String[0];
    }

    @Override
    protected final int getNotificationId() {
        return R.id.InvitationNotificationID;
    }

    @Override
    protected final String getTypeKey() {
        return "8";
    }

    @Override
    protected final NotificationDataHelper.NotificationType getNotificationType() {
        return NotificationDataHelper.NotificationType.INVITATION;
    }
}
