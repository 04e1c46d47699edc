package net.zalmevex.android.persistance;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

import net.zalmevex.android.model.EventModel;
import net.zalmevex.android.model.UserModel;

/**
 * Per circle and notification kind, the id of the last event the user has seen. Events of other
 * publishers stored after that id are unread.
 */
public final class NotificationDataHelper {

    public enum NotificationType {
        CHAT, ALERT, ZONEACTION, REQUEST, NOTICE, USER, INVITATION
    }

    private static final String[] CHAT_EVENT_TYPES = {EventModel.ModelType.MESSAGE};
    public static final String[] ALERT_EVENT_TYPES = {EventModel.ModelType.ALERT};
    public static final String[] ZONEACTION_EVENT_TYPES = {EventModel.ModelType.ZONEACTION};
    public static final String[] REQUEST_EVENT_TYPES = {EventModel.ModelType.REQUEST};
    public static final String[] NOTICE_EVENT_TYPES = {EventModel.ModelType.NOTICE};
    public static final String[] USER_EVENT_TYPES = {EventModel.ModelType.USER};

    /** Key suffixes after the circle id; the chat one is also passed in by callers. */
    private static final String CHAT_KEY = "_last_unread_event_id";
    private static final String ALERT_KEY = "_last_unread_alert_event_id";
    private static final String ZONEACTION_KEY = "_last_unread_zoneaction_event_id";
    private static final String REQUEST_KEY = "_last_unread_request_event_id";
    private static final String NOTICE_KEY = "_last_unread_notice_event_id";
    private static final String USER_KEY = "_last_unread_user_event_id";

    private NotificationDataHelper() {
    }

    public static String getLastReadEventId(String circleId, String keySuffix, Context context) {
        return FamilonetPreferences.getSharedPreferences(context).getString(circleId + keySuffix, null);
    }

    /**
     * Saves, for each circle, the id of its newest event of these model types. A circle without
     * such an event keeps its earlier id.
     */
    private static void saveLastReadEventId(String[] circleIds, String[] modelTypes, String keySuffix, Context context) {
        if (circleIds == null) {
            return;
        }
        DataStore dataStore = DataStore.from(context);
        SharedPreferences.Editor editor = FamilonetPreferences.getSharedPreferences(context).edit();
        for (String circleId : circleIds) {
            String eventId = dataStore.getLastEventId(null, false, modelTypes, false, null, false, circleId);
            if (eventId != null) {
                editor.putString(circleId + keySuffix, eventId);
            }
        }
        editor.commit();
    }

    public static void saveLastReadChatEventId(String[] circleIds, Context context) {
        saveLastReadEventId(circleIds, CHAT_EVENT_TYPES, CHAT_KEY, context);
    }

    public static void saveLastReadAlertEventId(String[] circleIds, Context context) {
        saveLastReadEventId(circleIds, ALERT_EVENT_TYPES, ALERT_KEY, context);
    }

    public static void saveLastReadZoneactionEventId(String[] circleIds, Context context) {
        saveLastReadEventId(circleIds, ZONEACTION_EVENT_TYPES, ZONEACTION_KEY, context);
    }

    public static void saveLastReadRequestEventId(String[] circleIds, Context context) {
        saveLastReadEventId(circleIds, REQUEST_EVENT_TYPES, REQUEST_KEY, context);
    }

    public static void saveLastReadNoticeEventId(String[] circleIds, Context context) {
        saveLastReadEventId(circleIds, NOTICE_EVENT_TYPES, NOTICE_KEY, context);
    }

    public static void saveLastReadUserEventId(String[] circleIds, Context context) {
        saveLastReadEventId(circleIds, USER_EVENT_TYPES, USER_KEY, context);
    }

    /**
     * Saves the id of the newest stored invitation addressed to this user.
     */
    public static void saveLastReadInvitationId(String userId, Context context) {
        String invitationId = DataStore.from(context).getLastEventId(
                new int[]{EventModel.Type.INVITATION_INCOMING.id}, false, null, false, null, false, null);
        if (invitationId != null) {
            FamilonetPreferences.getSharedPreferences(context).edit()
                    .putString(userId + "_last_read_invitation_id", invitationId).commit();
        }
    }

    /** Chat events of others in the circle stored after lastReadEventId (all when it is null). */
    public static int getNewChatEventsCount(String userId, String lastReadEventId, String circleId, Context context) {
        return DataStore.from(context).getEventListCount(lastReadEventId, null, false, CHAT_EVENT_TYPES, false,
                userId, true, circleId);
    }

    /** Unread chat events of others in the circle. */
    public static int getNewEventCount(String userId, String circleId, Context context) {
        return getNewChatEventsCount(userId, getLastReadEventId(circleId, CHAT_KEY, context), circleId, context);
    }

    /**
     * Unread events of these model types in all circles of the current user, published by others.
     */
    private static List<EventModel> getUnreadEvents(DataStore dataStore, String[] modelTypes, String keySuffix, Context context) {
        List<EventModel> events = new ArrayList<>();
        UserModel user = dataStore.getCurrentUser();
        if (user == null || user.getCircles() == null) {
            return events;
        }
        for (String circleId : user.getCircles()) {
            events.addAll(dataStore.getEventList(0, 0, getLastReadEventId(circleId, keySuffix, context), null, false,
                    modelTypes, false, user.getId(), true, circleId));
        }
        return events;
    }

    public static List<EventModel> getUnreadChatEvents(DataStore dataStore, Context context) {
        return getUnreadEvents(dataStore, CHAT_EVENT_TYPES, CHAT_KEY, context);
    }

    public static List<EventModel> getUnreadAlertEvents(Context context) {
        return getUnreadEvents(DataStore.from(context), ALERT_EVENT_TYPES, ALERT_KEY, context);
    }

    public static List<EventModel> getUnreadZoneactionEvents(Context context) {
        return getUnreadEvents(DataStore.from(context), ZONEACTION_EVENT_TYPES, ZONEACTION_KEY, context);
    }

    public static List<EventModel> getUnreadRequestEvents(Context context) {
        return getUnreadEvents(DataStore.from(context), REQUEST_EVENT_TYPES, REQUEST_KEY, context);
    }

    public static List<EventModel> getUnreadNoticeEvents(Context context) {
        return getUnreadEvents(DataStore.from(context), NOTICE_EVENT_TYPES, NOTICE_KEY, context);
    }

    public static List<EventModel> getUnreadUserEvents(Context context) {
        return getUnreadEvents(DataStore.from(context), USER_EVENT_TYPES, USER_KEY, context);
    }
}
