/*
 * Turns one EventModel into the line of text a notification shows, with string resources looked up
 * through the held Context. format first settles the actor's display name. It prefers the
 * publisher, then the associated model's name, then a deleted-member label. It then picks a
 * template by event type and, within a type, by which optional fields of the associated model are
 * set. NoticeNotification and UserNotification call it when exactly one event is pending.
 */
package net.zalmevex.android.ui.notification;

import android.content.Context;
import android.text.TextUtils;

import net.zalmevex.android.beta.R;
import net.zalmevex.android.model.EventModel;
import net.zalmevex.android.model.LocationModel;
import net.zalmevex.android.model.MessageModel;
import net.zalmevex.android.model.RequestModel;
import net.zalmevex.android.model.UserModel;
import net.zalmevex.android.model.ZoneactionModel;

final class EventTextFormatter {

    private final Context context;

    private EventTextFormatter(Context context) {
        this.context = context;
    }

    public static EventTextFormatter create(Context context) {
        return new EventTextFormatter(context);
    }

    /**
     * The associated model is cast per event type, so it must match. MESSAGE_CREATED needs a
     * MessageModel, CHECKIN_CREATED and ALERT_CREATED a LocationModel, REQUEST_CREATED a
     * RequestModel and ZONEACTION_CREATED a ZoneactionModel; otherwise a ClassCastException
     * escapes, and a null model on these types throws a NullPointerException at its first getter.
     */
    public final String format(EventModel event) {
        String publisherName = event.getPublisher() != null ? event.getPublisher().getName() : null;
        UserModel place = event.getAssociatedModel() instanceof UserModel ? (UserModel) event.getAssociatedModel() : null;
        LocationModel location = event.getAssociatedModel() instanceof LocationModel ? (LocationModel) event.getAssociatedModel() : null;

        // Without a publisher name, fall back to the associated model's name
        if (TextUtils.isEmpty(publisherName)) {
            if (place != null) {
                publisherName = place.getName();
            } else if (location != null) {
                publisherName = location.getName();
            } else {
                // Reached when the publisher has no name and the associated model is neither a
                // UserModel nor a LocationModel, for example a MessageModel, so such an event is
                // credited to the deleted-member label.
                publisherName = context.getString(R.string.member_model_deleted);
            }
        }

        String result = "";

        switch (event.getType()) {
            case ZONEACTION_CREATED:
                ZoneactionModel zoneactionModel = (ZoneactionModel) event.getAssociatedModel();
                switch (zoneactionModel.getDir()) {
                    case IN:
                        result = context.getString(R.string.event_grouppicker_enterplace, zoneactionModel.getTitle());
                        break;
                    case OUT:
                        result = context.getString(R.string.event_grouppicker_leaveplace, zoneactionModel.getTitle());
                        break;
                    default:
                        // Only IN and OUT produce text; any other direction throws instead of
                        // returning an empty line.
                        throw new IllegalArgumentException("unexpected Zone Action direction: " + zoneactionModel.getDir());
                }
                break;

            case MESSAGE_CREATED:
                MessageModel message = (MessageModel) event.getAssociatedModel();
                // Both flags test for null only, so an empty message string still counts as text
                // and selects a text template.
                boolean hasImage = message.getImage() != null;
                boolean hasMessage = message.getMessage() != null;
                // Example: an image with null text gives the image-only template with just the
                // name, text with no image the text template, both the combined template, and
                // neither the literal "--".
                if (hasImage || hasMessage) {
                    if (!hasMessage) {
                        result = context.getString(R.string.message_event_type_message_created_image, publisherName);
                    } else {
                        result = !hasImage
                                ? context.getString(R.string.message_event_type_message_created, publisherName, message.getMessage())
                                : context.getString(R.string.message_event_type_message_created_imagemsg, publisherName, message.getMessage());
                    }
                } else {
                    result = "--";
                }
                break;

            case CHECKIN_CREATED:
                LocationModel checkin = (LocationModel) event.getAssociatedModel();
                // Title and message choose among four templates: neither, message only
                // (annotation), title only, or both; e.g. title "Home" with an empty message
                // selects the title template with the publisher name and "Home".
                if (TextUtils.isEmpty(checkin.getTitle())) {
                    if (TextUtils.isEmpty(checkin.getMessage())) {
                        result = context.getString(R.string.message_event_type_checkin_created, publisherName);
                    } else {
                        result = context.getString(R.string.message_event_type_checkin_created_annotation, publisherName, checkin.getMessage());
                    }
                } else {
                    if (TextUtils.isEmpty(checkin.getMessage())) {
                        result = context.getString(R.string.message_event_type_checkin_created_title, publisherName, checkin.getTitle());
                    } else {
                        result = context.getString(R.string.message_event_type_checkin_created_annotation_title, publisherName, checkin.getMessage(), checkin.getTitle());
                    }
                }
                break;

            case ALERT_CREATED:
                LocationModel alert = (LocationModel) event.getAssociatedModel();
                if (TextUtils.isEmpty(alert.getTitle())) {
                    result = context.getString(R.string.message_event_type_alert_created, publisherName);
                } else {
                    result = context.getString(R.string.message_event_type_alert_created_title, publisherName, alert.getTitle());
                }
                break;

            case REQUEST_CREATED:
                RequestModel request = (RequestModel) event.getAssociatedModel();
                // A missing recipient gets the same deleted-member label as a nameless publisher,
                // while a present recipient's name is passed as is.
                String recipient = request.getRecipient() == null ? context.getString(R.string.member_model_deleted) : request.getRecipient().getName();
                result = context.getString(R.string.message_event_type_request_created, publisherName, recipient);
                break;

            case CIRCLE_JOINED:
                result = context.getString(R.string.message_event_type_circle_joined_push, publisherName);
                break;
        }
        return result;
    }
}
