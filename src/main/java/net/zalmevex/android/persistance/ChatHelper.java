package net.zalmevex.android.persistance;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.zalmevex.android.FamilonetApplication;
import net.zalmevex.android.logging.Logger;
import net.zalmevex.android.model.BaseModel;
import net.zalmevex.android.model.EventModel;
import net.zalmevex.android.model.ImageModel;
import net.zalmevex.android.model.MessageModel;
import net.zalmevex.android.model.UserModel;
import net.zalmevex.android.service.UploadEventsService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Chat messages written on this device. Each is stored at once as a local event, so it shows in the
 * chat, and its id is queued until UploadEventsService has sent it. The server's copy of the event
 * later replaces the local one.
 */
public final class ChatHelper {

    private static final String QUEUE_KEY = "queued_event_models";
    /** The local event of a message has the message's id with this prefix. */
    private static final String LOCAL_EVENT_PREFIX = "local_";

    private ChatHelper() {
    }

    /**
     * Stores and queues a message of the current user to the circle. Null (and nothing sent) when
     * there is neither text nor image, no circle or no current user.
     */
    public static EventModel createMessage(ImageModel image, String text, String circleId, FamilonetApplication application) {
        DataStore dataStore = DataStore.from(application);
        UserModel user = dataStore.getCurrentUser();
        if ((TextUtils.isEmpty(text) && image == null) || TextUtils.isEmpty(circleId) || user == null) {
            return null;
        }
        MessageModel message = new MessageModel(user.getId(), user.getName(), TextUtils.isEmpty(text) ? null : text,
                new String[]{circleId}, null);
        message.generateId(null);
        try {
            // With is_uploading kept, the chat shows the picture from its waiting data until sent.
            if (image != null) {
                message.setImageEncoded(image.encodeAll());
            }
            JSONObject json = new JSONObject()
                    .put("_id", LOCAL_EVENT_PREFIX + message.getId())
                    .put("c", circleId)
                    .put("p", user.getId())
                    .put("t", EventModel.Type.MESSAGE_CREATED.id)
                    .put("mt", EventModel.ModelType.MESSAGE)
                    .put("d", new Date().getTime())
                    .put("uploading_state", "uploading")
                    .put("m", message.encode());
            EventModel event = new EventModel();
            event.setStore(dataStore);
            event.decode(json);
            dataStore.storeModel(event);
            enqueueEventModel(event, application);
            return event;
        } catch (JSONException e) {
            Logger.error(e, "createMessage");
            return null;
        }
    }

    /**
     * The picked image scaled to at most 1000 px on its longer side, as an uploading image of the
     * current user in the circle. Its JPEG data waits in the setting "image_data:" + id for
     * UploadEventsService. Null when the image cannot be read.
     */
    public static ImageModel createImageModel(Context context, Uri uri, String circleId) {
        DataStore dataStore = DataStore.from(context);
        UserModel user = dataStore.getCurrentUser();
        Bitmap bitmap = null;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            Logger.error(e, "createImageModel");
        }
        if (bitmap == null || user == null) {
            return null;
        }
        float scale = 1000f / Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (scale < 1f) {
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                    Math.round(bitmap.getHeight() * scale), true);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 50, out);
        ImageModel image = new ImageModel(user.getId(), null, bitmap.getWidth(), bitmap.getHeight(), true, null,
                new String[]{circleId});
        image.generateId(null);
        dataStore.saveSetting("image_data:" + image.getId(), Base64.encodeToString(out.toByteArray(), Base64.DEFAULT));
        return image;
    }

    /** Queues the event for upload (once) and starts the uploader. */
    public static synchronized void enqueueEventModel(EventModel event, FamilonetApplication application) {
        List<String> ids = loadQueue(application);
        if (!ids.contains(event.getId())) {
            ids.add(event.getId());
            saveQueue(ids, application);
        }
        UploadEventsService.startIfQueued(application);
    }

    public static synchronized void dequeueEventModel(List<EventModel> events, FamilonetApplication application) {
        List<String> ids = loadQueue(application);
        for (EventModel event : events) {
            ids.remove(event.getId());
        }
        saveQueue(ids, application);
    }

    /** The queued events in the order they were written; ones no longer stored are left out. */
    public static List<EventModel> getQueuedEventModels(FamilonetApplication application) {
        DataStore dataStore = DataStore.from(application);
        List<EventModel> events = new ArrayList<>();
        for (String id : loadQueue(application)) {
            EventModel event = dataStore.getModel(id, EventModel.class);
            if (event != null) {
                events.add(event);
            }
        }
        return events;
    }

    public static boolean hasEventModels(String key, Context context) {
        return !loadIds(key, context).isEmpty();
    }

    /**
     * Drops the local event of a message the server has sent back. Returns the local event's
     * _order, so the server's copy takes its place in the list, or 0 when there is none.
     */
    public static synchronized int removeUploadedEventModel(EventModel serverEvent, Context context) {
        BaseModel model = serverEvent.getAssociatedModel();
        if (model == null || !model.hasId()) {
            return 0;
        }
        String localId = LOCAL_EVENT_PREFIX + model.getId();
        DataStore dataStore = DataStore.from(context);
        int order = dataStore.getOrderFromPersistence(localId);
        if (order > 0) {
            dataStore.deleteModel(localId);
            List<String> ids = loadQueue(context);
            if (ids.remove(localId)) {
                saveQueue(ids, context);
            }
        }
        return order;
    }

    /** Doubles the retry interval stored under key. */
    public static void doubleUploaderInterval(String key, FamilonetApplication application) {
        FamilonetPreferences.saveLongValue(application, 2 * FamilonetPreferences.getEventUploaderInterval(application, key), key);
    }

    /** Both retry intervals back to their start value. */
    public static void resetUploaderInterval(Context context) {
        FamilonetPreferences.getSharedPreferences(context).edit()
                .remove("event_uploader_interval")
                .remove("event_uploader_network_interval")
                .apply();
    }

    private static List<String> loadQueue(Context context) {
        return loadIds(QUEUE_KEY, context);
    }

    private static List<String> loadIds(String key, Context context) {
        List<String> ids = new ArrayList<>();
        String json = DataStore.from(context).loadSetting(key);
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONArray array = new JSONArray(json);
                for (int i = 0; i < array.length(); i++) {
                    ids.add(array.getString(i));
                }
            } catch (JSONException e) {
                Logger.error(e, "queued events");
            }
        }
        return ids;
    }

    private static void saveQueue(List<String> ids, Context context) {
        DataStore.from(context).saveSetting(QUEUE_KEY, new JSONArray(ids).toString());
    }
}
