/*
 * Shows one chat notification for all unread chat events, and its fixed resource id makes each
 * post replace the previous one. show loads the events and, only when at least one is new for its
 * circle, runs the base steps in order: senders, circle titles, content and style, wearable
 * actions, then intents and posting. Message events display their text, a picture note or both,
 * and other events fall back to the shared event formatter.
 */
package net.zalmevex.android.ui.notification;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.zalmevex.android.beta.R;
import net.zalmevex.android.model.EventModel;
import net.zalmevex.android.model.MessageModel;
import net.zalmevex.android.persistance.DataStore;
import net.zalmevex.android.persistance.NotificationDataHelper;

public final class ChatNotification extends BaseNotification {

    public ChatNotification(Context context, DataStore dataStore, String userId, Map<String, List<EventModel>> circleEvents) {
        super(context, dataStore, userId, circleEvents);
    }

    public final void show() {
        events = NotificationDataHelper.getUnreadChatEvents(dataStore, context);
        // Nothing is built or posted when none of the unread events is new for its circle.
        if (shouldNotify()) {
            // Order matters: getTitle needs publishers and circleTitles, createStyle needs
            // circleTitles, and loadAvatarAndShow posts, so it runs last.
            collectSenders();
            loadCircleTitles();
            buildNotification();
            buildFromEvents(events);
            loadAvatarAndShow();
        }
    }

    @Override
    protected final String[] getEventTypes() {
        List<String> eventTypes = new ArrayList<>();
        String type;
        for (EventModel event : events) {
            type = event.getAssociatedModelType();
            if (!TextUtils.isEmpty(type) && !eventTypes.contains(type)) {
                eventTypes.add(type);
            }
        }
        return eventTypes.toArray(new String[eventTypes.size()]);
    }

    @Override
    protected final String getContentText() {
        if (events.size() == 1) {
            String content = getChatText(events.get(0));
            if (TextUtils.isEmpty(content)) {
                content = EventTextFormatter.create(context).format(events.get(0));
            }
            return content;
        } else {
            return context.getString(R.string.notification_new_messages, events.size());
        }
    }

    /**
     * Returns an empty string for non-message events, a missing message, or a message with neither
     * text nor picture id; callers take empty as the signal to use EventTextFormatter instead.
     */
    private String getChatText(EventModel event) {
        if ("message".equals(event.getAssociatedModelType())) {
            final MessageModel message = (MessageModel) event.getAssociatedModel();
            if (message != null) {
                final boolean hasText = !TextUtils.isEmpty(message.getMessage());
                final boolean hasPicture = (message.getImage() != null)
                                           && !TextUtils.isEmpty(message.getImage().getId());

                if (hasText && hasPicture) {
                    return context.getString(R.string.event_grouppicker_message_both, message.getMessage());
                } else if (hasText) {
                    return message.getMessage();
                } else if (hasPicture) {
                    return context.getString(R.string.chat_notification_content_picture);
                } else {
                    return "";
                }
            }
        }
        return "";
    }

    @Override
    protected final NotificationCompat.Style createStyle() {
        // Uses the same text-or-formatter choice as getContentText, so the collapsed and expanded
        // views agree for a single event.
        if (events.size() == 1) {
            String content = getChatText(events.get(0));
            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
            return TextUtils.isEmpty(content) ?
                    bigTextStyle.bigText(EventTextFormatter.create(context).format(events.get(0))) :
                    bigTextStyle.bigText(content);
        } else {
            NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();

            String text;
            String publisherText;
            for (EventModel event : events) {
                text = getChatText(event);
                if (!TextUtils.isEmpty(text)) {
                    publisherText = (event.getPublisher() != null ? event.getPublisher().getName() : "");
                    // The circle title is added only when events span more than one known circle,
                    // giving "publisher @ circle: text"; otherwise the line is "publisher: text",
                    // with an empty name when the publisher is null.
                    if (circleTitles != null && circleTitles.size() > 1 &&
                            circleTitles.containsKey(event.getCircleId())) {
                        inboxStyle.addLine(publisherText + " @ " + circleTitles.get(event.getCircleId()) + ": " + text);
                    } else {
                        inboxStyle.addLine(publisherText + ": " + text);
                    }
                } else {
                    inboxStyle.addLine(EventTextFormatter.create(context).format(event));
                }
            }

            if (circleTitles != null && circleTitles.size() > 1) {
                inboxStyle.setSummaryText(context.getString(R.string.notification_new_messages_multi_circle, events.size(), circleTitles.size()));
            } else {
                inboxStyle.setSummaryText(context.getString(R.string.notification_new_messages, events.size()));
            }

            return inboxStyle;
        }
    }

    @Override
    protected final int getActivePage() {
        // Sent as the active_page extra, where the base default is 0.
        return 1;
    }

    @Override
    protected final void setLargeIcon(Bitmap avatar) {
        builder.setLargeIcon(avatar);
    }

    @Override
    protected final void setSmallIcon() {
        builder.setSmallIcon(R.drawable.ic_chat_white);
    }

    @Override
    protected final int getNotificationId() {
        return R.id.ChatNotificationID;
    }

    @Override
    protected final String getTypeKey() {
        // Group key passed to setGroup in the base constructor.
        return "3";
    }

    @Override
    protected final NotificationDataHelper.NotificationType getNotificationType() {
        return NotificationDataHelper.NotificationType.CHAT;
    }
}
