/*
 * Builds and posts Android notifications from a list of events, with subclasses supplying the
 * events, id, title, text, types and style. The constructor prepares a shared builder and decides
 * once whether this notification may sound and vibrate. A subclass then fills events and calls
 * collectSenders, loadCircleTitles, buildNotification and the wearable helpers before
 * loadAvatarAndShow. That last step sets the intents and either posts at once or waits for the
 * single publisher's avatar, with the image callbacks posting. postNotification mutes the
 * notification when no event is in circleEvents and records the time of each alerting post.
 */
package net.zalmevex.android.ui.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import net.zalmevex.android.activities.GroupActivity;
import net.zalmevex.android.activities.PreferenceActivity;
import net.zalmevex.android.beta.R;
import net.zalmevex.android.model.CircleModel;
import net.zalmevex.android.model.EventModel;
import net.zalmevex.android.model.LocationModel;
import net.zalmevex.android.model.UserModel;
import net.zalmevex.android.persistance.DataStore;
import net.zalmevex.android.persistance.NotificationDataHelper;
import net.zalmevex.android.persistance.imagecache.ImageUtil;
import net.zalmevex.android.service.SetEventsReadService;
import net.zalmevex.android.util.LongParser;
import net.zalmevex.android.util.common.LocationStore;

/**
 * Base class for creating notifications from a list of events.
 */
public abstract class BaseNotification implements ImageUtil.ImageLoadListener {

    protected final Context context;
    protected final DataStore dataStore;
    protected final String userId;
    /**
     * Events per circle id; shouldNotify treats an event as new only if it appears in the list for
     * its own circle.
     */
    protected final Map<String, List<EventModel>> circleEvents;

    /**
     * Set by the subclass before any build step; most methods here read it without a null check.
     */
    protected List<EventModel> events;
    protected final NotificationCompat.Builder builder;
    /**
     * Non-null only after buildFromEvents with more than one event; postNotification then builds
     * from it instead of builder.
     */
    protected NotificationCompat.Builder expandedBuilder;

    /**
     * Circle id to title, filled by loadCircleTitles and null until then.
     */
    protected Map<String, String> circleTitles;
    protected List<String> publisherIds;
    protected List<UserModel> publishers;
    /**
     * Set only when collectSenders finds exactly one publisher; its avatar becomes the large icon.
     */
    protected UserModel singlePublisher;

    /**
     * Request codes passed to the wearable reply and navigate actions; buildFromEvents resets them
     * to these values.
     */
    protected int mainRequestCode = 100;
    protected int userRequestCode = 200;
    protected final int delayMillis = 300;

    /**
     * Decided in the constructor and cleared by postNotification when nothing is new; it also
     * decides whether the last alert time is saved.
     */
    private boolean shouldAlert;

    public BaseNotification(final Context context, final DataStore dataStore, final String userId,
            final Map<String, List<EventModel>> circleEvents) {
        this.context = context;
        this.dataStore = dataStore;
        this.userId = userId;
        this.circleEvents = circleEvents;

        // getTypeKey is called while this constructor runs, before subclass fields are set, so
        // overrides must not depend on those fields; the ones shown return constants.
        builder = new NotificationCompat.Builder(context)
                .setPriority(Notification.PRIORITY_DEFAULT)
                .setLights(ContextCompat.getColor(context, R.color.zalmevex_green), 1000, 2000)
                .setContentTitle(context.getString(R.string.notification_title_new_event))
                .setColor(ContextCompat.getColor(context, R.color.zalmevex_blue_4_base))
                .setDefaults(Notification.DEFAULT_LIGHTS)
                .setGroup(getTypeKey());

        // Also a virtual call during construction; ChatNotification swaps in its own icon here.
        setSmallIcon();

        boolean vibrateEnabled = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_key_notification_vibrate", true);
        // A missing or unparseable saved time counts as 0, so the first notification alerts. Sound
        // and vibration are allowed only if more than 3 seconds have passed since the last
        // alerting post: last at 10000 ms and now 12000 ms gives 2000, so this one stays silent.
        long lastAlertTimestamp = LongParser.parseLongOrDefault(dataStore.loadSetting("last_notification_time"), 0L);
        shouldAlert = (System.currentTimeMillis() - lastAlertTimestamp) > TimeUnit.SECONDS.toMillis(3);

        if (shouldAlert) {
            Uri sound = PreferenceActivity.getNotificationSoundUri(context);
            //noinspection all
            if (sound != null) {
                builder.setSound(sound);
            }

            if (vibrateEnabled) {
                // Android pattern of no delay, vibrate 300 ms, pause 300 ms, vibrate 300 ms.
                builder.setVibrate(new long[] {0L, 300L, 300L, 300L});
            }
        }
    }

    protected abstract String getContentText();

    protected abstract String[] getEventTypes();

    /**
     * Looks each distinct circle up once; circles missing from the data store get no entry, so the
     * map can be smaller than the number of circles in events.
     */
    protected final void loadCircleTitles() {
        if (events == null) {
            return;
        }

        circleTitles = new HashMap<>();

        for (EventModel event : events) {
            if (!circleTitles.containsKey(event.getCircleId())) {
                CircleModel circle = dataStore.getModel(event.getCircleId(), CircleModel.class);
                if (circle != null) {
                    circleTitles.put(circle.getId(), circle.getTitle());
                }
            }
        }
    }

    /**
     * Returns true as soon as one event is found, by equals, in its circle's list in circleEvents;
     * null events or null circleEvents give false.
     */
    protected boolean shouldNotify() {
        if (events == null || circleEvents == null) {
            return false;
        }

        EventModel event;

        for (Iterator<EventModel> iterator = events.iterator(); iterator.hasNext(); ) {
            event = iterator.next();
            if (circleEvents.containsKey(event.getCircleId()) && circleEvents.get(event.getCircleId()).contains(event)) {
                return true;
            }
        }

        return false;
    }

    protected abstract int getNotificationId();

    protected abstract String getTypeKey();

    /**
     * Reads publisherIds, so collectSenders must have run; the notification id doubles as the
     * request code, and FLAG_CANCEL_CURRENT replaces an earlier intent with the same code.
     */
    protected PendingIntent createContentIntent() {
        return PendingIntent.getActivity(
                context,
                getNotificationId(),
                new Intent(context, GroupActivity.class)
                        .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        .putExtra("active_page", getActivePage())
                        .putExtra("start_from_notification", true)
                        .putExtra("model_types", getEventTypes())
                        .putExtra("model_ids", getModelIds())
                        .putExtra("users", publisherIds.toArray(new String[publisherIds.size()]))
                        .putExtra("places", getPlaceIds())
                        .putExtra("circle", getCircleIds()),
                PendingIntent.FLAG_CANCEL_CURRENT
        );
    }

    /**
     * Deduplicates events with a HashSet, so equal events give one entry and the order of type ids
     * follows the set's iteration, not the event list.
     */
    private int[] getModelIds() {
        Set<EventModel> uniqueEvents = new HashSet<>(events);
        int[] ids = new int[uniqueEvents.size()];

        int i = 0;
        for (EventModel event : uniqueEvents) {
            ids[i++] = EventModel.Type.nullableId(event.getType());
        }

        return ids;
    }

    protected String[] getPlaceIds() {
        return new String[0];
    }

    /**
     * Prefers the ids of loaded circle titles; without them it falls back to the first event's
     * circle, and an empty event list gives null.
     */
    protected final String[] getCircleIds() {
        if (circleTitles != null && !circleTitles.isEmpty()) {
            return circleTitles.keySet().toArray(new String[circleTitles.size()]);
        } else if (!events.isEmpty()) {
            return new String[] {events.get(0).getCircleId()};
        }
        return null;
    }

    /**
     * On dismissal starts SetEventsReadService, passing the subclass's notification type name as
     * an extra.
     */
    protected PendingIntent createDeleteIntent() {
        return PendingIntent.getService(
                context,
                getNotificationId(),
                new Intent(context, SetEventsReadService.class)
                        .putExtra("extra_notification_type", getNotificationType().name()),
                PendingIntent.FLAG_CANCEL_CURRENT
        );
    }

    protected abstract NotificationDataHelper.NotificationType getNotificationType();

    /**
     * Calls the subclass hooks getTitle, getContentText and createStyle; the count shown is the
     * event list size, and a null style leaves the builder's style untouched.
     */
    protected void buildNotification() {
        builder.setContentTitle(getTitle())
                .setContentText(getContentText())
                .setNumber(events.size());
        NotificationCompat.Style style = createStyle();

        if (style != null) {
            builder.setStyle(style);
        }
    }

    /**
     * One event gets its full formatted text as big text. Several events become one inbox line
     * each through formatEvent, which subclasses may override, and the summary also gives the
     * circle count when circleTitles has more than one entry.
     */
    protected NotificationCompat.Style createStyle() {
        if (events.size() == 1) {
            return new NotificationCompat.BigTextStyle().bigText(EventTextFormatter.create(context).format(events.get(0)));
        } else {
            NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
            for (EventModel event : events) {
                inboxStyle.addLine(formatEvent(event));
            }
            if (circleTitles != null && circleTitles.size() > 1) {
                inboxStyle.setSummaryText(context.getString(R.string.notification_new_messages_multi_circle,
                        events.size(), circleTitles.size()));
            } else {
                inboxStyle.setSummaryText(context.getString(R.string.notification_new_messages, events.size()));
            }
            return inboxStyle;
        }

    }

    public String formatEvent(EventModel event) {
        return EventTextFormatter.create(context).format(event);
    }

    /**
     * One event with a known publisher shows that publisher's name; otherwise a single circle's
     * title, else the app name. The second check reads circleTitles, so loadCircleTitles must have
     * run before this path is reached.
     */
    protected String getTitle() {
        if (events.size() == 1 && publishers.size() > 0) {
            return publishers.get(0).getName();
        } else if (circleTitles.size() == 1) {
            return circleTitles.values().iterator().next();
        } else {
            return context.getString(R.string.app_name);
        }
    }

    /**
     * Collects each publisher once, in event order, keyed by publisher id. Events with a null
     * publisher are skipped, so publisherIds and publishers stay the same length and may be
     * shorter than events.
     */
    protected void collectSenders() {
        publisherIds = new ArrayList<>();
        publishers = new ArrayList<>();
        if (events != null) {
            UserModel user;
            for (EventModel event : events) {
                if (!publisherIds.contains(event.getPublisherId())) {
                    user = event.getPublisher();
                    if (user != null) {
                        publisherIds.add(event.getPublisherId());
                        publishers.add(user);
                    }
                }
            }
            if (publishers.size() == 1) {
                singlePublisher = publishers.get(0);
            }
        }
    }

    protected int getActivePage() {
        return 0;
    }

    /**
     * Adds wearable actions. Publishers of checkin and alert events become navigation targets. One
     * event gets a reply action plus, for those types, a navigate action to the publisher's latest
     * location. Several events get an extra page listing all events, a reply action and one
     * navigate action per sender with a known location.
     */
    protected final void buildFromEvents(List<EventModel> events) {
        mainRequestCode = 100;
        userRequestCode = 200;
        boolean isLocationEvent = false;
        boolean hasMessageEvent = false;
        List<UserModel> senders = new ArrayList<>();

        for (EventModel event : events) {
            if (!hasMessageEvent && TextUtils.equals("message", event.getAssociatedModelType())) {
                hasMessageEvent = true;
            }
            if (TextUtils.equals("checkin", event.getAssociatedModelType()) || TextUtils.equals("alert", event.getAssociatedModelType())) {
                isLocationEvent = true;

                if (event.getPublisher() != null && !senders.contains(event.getPublisher())) {
                    senders.add(event.getPublisher());
                }
            }
        }

        if (events.size() == 1) {
            NotificationCompat.WearableExtender wearableExtender= new NotificationCompat.WearableExtender();
            wearableExtender.addAction(WearableActions.createReplyAction(context, getNotificationId(), mainRequestCode));

            if (isLocationEvent) {
                LocationModel locationModel = LocationStore.loadLatestLocation(dataStore, events.get(0).getPublisher());
                UserModel user = events.get(0).getPublisher();
                if (locationModel != null) {
                    wearableExtender.addAction(WearableActions.createNavigateAction(context, getNotificationId(), userRequestCode, user, locationModel));
                }
            }

            builder.extend(wearableExtender);
        } else {
            NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
            String content = "";
            // Walks the list from last to first, so the page shows events in reverse list order,
            // separated by CRLF with none after the final one.
            for (int i = events.size() - 1; i >= 0; i--) {
                content += EventTextFormatter.create(context).format(events.get(i));
                if (i > 0) {
                    content += "\r\n";
                }
            }
            style.bigText(content);

            NotificationCompat.Builder secondPageBuilder = new NotificationCompat.Builder(context)
                    .setStyle(style);

            NotificationCompat.WearableExtender wearableExtender = new NotificationCompat.WearableExtender()
                    .addPage(secondPageBuilder.build());

            wearableExtender.addAction(WearableActions.createReplyAction(context, getNotificationId(), mainRequestCode));

            for (UserModel user : senders) {
                LocationModel locationModel = LocationStore.loadLatestLocation(dataStore, user);
                if (locationModel != null) {
                    wearableExtender.addAction(WearableActions.createNavigateAction(context, getNotificationId(), userRequestCode, user, locationModel));
                }
            }

            // Setting expandedBuilder makes postNotification build from the result of extend
            // rather than from builder.
            expandedBuilder = wearableExtender.extend(builder);
        }
    }

    protected final void addReplyAction() {
        builder.extend(new NotificationCompat.WearableExtender().addAction(WearableActions.createReplyAction(context, getNotificationId(), mainRequestCode)));
    }

    /**
     * Posting under the same id replaces an earlier notification of this kind. When nothing is new
     * the notification is still posted, only without sound or vibration, and the alert time is
     * left unchanged so the next one may still alert.
     */
    private void postNotification() {
        if (!shouldNotify()) {
            shouldAlert = false;
            builder.setDefaults(Notification.DEFAULT_LIGHTS);
            builder.setVibrate(null);
            builder.setSound(null);
        }

        Notification notification = (expandedBuilder != null) ? expandedBuilder.build() : builder.build();
        NotificationManagerCompat.from(context).notify(getNotificationId(), notification);

        if (shouldAlert) {
            dataStore.saveSetting("last_notification_time", String.valueOf(System.currentTimeMillis()));
        }
    }

    /**
     * Must be the last step: it needs the title, text and senders already set, and it posts. With
     * a single publisher that has an avatar id, posting waits for the image callbacks; otherwise
     * it posts right away.
     */
    protected final void loadAvatarAndShow() {
        builder.setContentIntent(createContentIntent());
        PendingIntent deleteIntent = createDeleteIntent();
        if (deleteIntent != null) {
            builder.setDeleteIntent(deleteIntent);
        }

        String avatarId = null;
        if (singlePublisher != null) {
            avatarId = singlePublisher.getAvatarId();
        }

        if (!TextUtils.isEmpty(avatarId)) {
            ImageUtil.getInstance(context)
                    .loadWithId(avatarId)
                    .withDefault(R.drawable.default_avatar_user)
                    .transformToRounded()
                    .into(this);
        } else {
            postNotification();
        }
    }

    protected void setSmallIcon() {
        builder.setSmallIcon(R.drawable.ic_zalmevex_notification);
    }

    protected void setLargeIcon(Bitmap avatar) {
        builder.setLargeIcon(avatar);
    }

    @Override
    public void onResourceReady(Drawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
        if (resource == null) {
            postNotification();
        } else {
            setLargeIcon(ImageUtil.drawableToBitmap(resource));
            setSmallIcon();
            postNotification();
        }
    }

    @Override
    public void onLoadFailed(Exception e, Drawable drawable) {
        // A failed avatar load still posts, only without the large icon.
        postNotification();
    }
}
