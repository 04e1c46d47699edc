/*
 * Shows a notification for unread zone action events that pass the user's zone subscription
 * settings. show filters the events and, if any remaining one is new for its circle, collects
 * senders and circle titles. It then keeps only the first event per publisher, builds the content,
 * adds a reply action and posts through the base avatar path. With more than one publisher, the
 * content text and each inbox line name the publishers involved.
 */
package net.zalmevex.android.ui.notification;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.zalmevex.android.beta.R;
import net.zalmevex.android.model.BaseModel;
import net.zalmevex.android.model.EventModel;
import net.zalmevex.android.model.SettingsModel;
import net.zalmevex.android.model.UserModel;
import net.zalmevex.android.model.ZoneactionModel;
import net.zalmevex.android.persistance.DataStore;
import net.zalmevex.android.persistance.NotificationDataHelper;

/**
 * A notification for zone actions.
 */
public final class ZoneActionNotification extends BaseNotification {

    /**
     * Kept from show, whose filtering reads its per-zone subscription maps.
     */
    private SettingsModel settings;

    public ZoneActionNotification(Context context, DataStore dataStore, String userId,
            Map<String, List<EventModel>> circleEvents) {
        super(context, dataStore, userId, circleEvents);
    }

    public final void show(SettingsModel settings) {
        this.settings = settings;
        this.events = NotificationDataHelper.getUnreadZoneactionEvents(context);

        // If either subscription map is missing, every event is dropped, so shouldNotify returns
        // false and nothing is posted.
        if (this.settings.getZoneSubscriptionsIn() != null && this.settings.getZoneSubscriptionsOut() != null) {
            for (Iterator<EventModel> iterator = events.iterator(); iterator.hasNext(); ) {
                final EventModel eventModel = iterator.next();
                boolean isOwnEvent = TextUtils.equals(userId, eventModel.getPublisherId());
                BaseModel associatedModel = eventModel.getAssociatedModel();

                // Only ZONEACTION_CREATED events backed by a ZoneactionModel survive; anything
                // else is removed before its zone is looked up.
                if (associatedModel == null || EventModel.Type.ZONEACTION_CREATED != eventModel.getType() || !(associatedModel instanceof ZoneactionModel)) {
                    iterator.remove();
                    continue;
                }

                ZoneactionModel zoneactionModel = (ZoneactionModel) associatedModel;

                // Both maps are keyed by zone id and give an array of ids that is compared with
                // publisher ids below; an absent key behaves as an empty list.
                String[] subscribedInIds = this.settings.getZoneSubscriptionsIn().get(zoneactionModel.getZoneId());
                String[] subscribedOutIds = this.settings.getZoneSubscriptionsOut().get(zoneactionModel.getZoneId());

                // An IN event is kept in two cases: the publisher is listed and is the current
                // user, or the publisher is not listed and is someone else. With only the current
                // user listed, their own event and any other user's event are both kept; if
                // instead another user is listed, that user's event is removed.
                if (zoneactionModel.getDir() == ZoneactionModel.Dir.IN) {
                    List<String> subscribedZones = new ArrayList<>();
                    if (subscribedInIds != null && subscribedInIds.length > 0) {
                        Collections.addAll(
                                subscribedZones,
                                subscribedInIds
                        );
                    }

                    if (subscribedZones.contains(eventModel.getPublisherId())) {
                        if (!isOwnEvent) {
                            iterator.remove();
                        }
                    } else if (isOwnEvent) {
                        iterator.remove();
                    }
                } else {
                    // An OUT event is kept only when its publisher is listed for the zone, whether
                    // or not that is the current user.
                    List<String> subscribedZones = new ArrayList<>();
                    if (subscribedOutIds != null && subscribedOutIds.length > 0) {
                        Collections.addAll(subscribedZones, subscribedOutIds);
                    }

                    if (!subscribedZones.contains(eventModel.getPublisherId())) {
                        iterator.remove();
                    }
                }
            }
        } else {
            events.clear();
        }

        if (shouldNotify()) {
            collectSenders();
            loadCircleTitles();
            // Runs after collectSenders, so publishers still covers all filtered events, while the
            // count, the inbox lines and the place ids use one event per publisher.
            removeDuplicatePublishers();
            buildNotification();
            addReplyAction();
            loadAvatarAndShow();
        }
    }

    @Override
    public final String formatEvent(EventModel event) {
        String formattedEventText = EventTextFormatter.create(context).format(event);
        if (publishers.size() != 1) {
            String userName = "--";
            for (UserModel user : publishers) {
                if (user.getId().equals(event.getPublisherId())) {
                    userName = user.getName();
                    break;
                }
            }
            formattedEventText = context.getString(R.string.message_event_type_checkin_created_annotation,
                    userName, formattedEventText);
        }
        return formattedEventText;
    }

    @Override
    protected final String getContentText() {
        // The else branch reads the first two publishers, so it relies on there being at least two
        // whenever there is not exactly one.
        if (publishers.size() == 1) {
            return EventTextFormatter.create(context).format(events.get(0));
        } else {
            return context.getString(
                    R.string.notification_member_new_zone_actions, publishers.get(0).getName(), publishers.get(1).getName());
        }
    }

    @Override
    protected final String[] getEventTypes() {
        return NotificationDataHelper.ZONEACTION_EVENT_TYPES;
    }

    @Override
    protected final String[] getPlaceIds() {
        List<String> placeIds = new ArrayList<>();
        BaseModel associatedModel;
        for (EventModel event : events) {
            associatedModel = event.getAssociatedModel();
            if (associatedModel != null && associatedModel instanceof ZoneactionModel) {
                ZoneactionModel zoneAction = (ZoneactionModel) associatedModel;
                if (!placeIds.contains(zoneAction.getZoneId())) {
                    placeIds.add(zoneAction.getZoneId());
                }
            }
        }
        return placeIds.toArray(new String[placeIds.size()]);
    }

    /**
     * Keeps the first event of each publisher id and removes later ones from events in place.
     */
    private void removeDuplicatePublishers() {
        final Iterator<EventModel> eventIterator = events.iterator();
        List<String> existingPublishers = new ArrayList<>();
        while (eventIterator.hasNext()) {
            EventModel event = eventIterator.next();
            if (existingPublishers.contains(event.getPublisherId())) {
                eventIterator.remove();
            } else {
                existingPublishers.add(event.getPublisherId());
            }
        }
    }

    @Override
    protected final int getNotificationId() {
        return R.id.ZoneActionNotificationID;
    }

    @Override
    protected final String getTypeKey() {
        return "6";
    }

    @Override
    protected final NotificationDataHelper.NotificationType getNotificationType() {
        return NotificationDataHelper.NotificationType.ZONEACTION;
    }
}
