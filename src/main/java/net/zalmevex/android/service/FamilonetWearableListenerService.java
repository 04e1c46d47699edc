/*
 * Answers requests from paired wearables. onMessageReceived connects a Wearable client with a
 * 6-second limit, dispatches on the message path, and either replies through the MessageApi or
 * starts other work. It disconnects the client before returning on every path except "/family".
 * That path publishes each other family member as a data item through the still-connected client.
 * Members without an avatar are posted to the per-message handler straight away. For the rest, an
 * avatar load is posted to the service handler with an AvatarImageListener that carries the
 * client, that handler and the user, and sendUserWithImage posts sendUserData back with the loaded
 * drawable.
 */
package net.zalmevex.android.service;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;
import com.google.android.gms.wearable.WearableListenerService;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import net.zalmevex.android.FamilonetApplication;
import net.zalmevex.android.beta.R;
import net.zalmevex.android.model.LocationModel;
import net.zalmevex.android.model.UserModel;
import net.zalmevex.android.persistance.ChatHelper;
import net.zalmevex.android.persistance.DataStore;
import net.zalmevex.android.persistance.imagecache.ImageUtil;
import net.zalmevex.android.receiver.WearableActionReceiver;
import net.zalmevex.android.util.common.AccountUtils;
import net.zalmevex.android.util.common.LocationStore;
import net.zalmevex.android.util.common.image.BitmapUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import timber.log.Timber;

public class FamilonetWearableListenerService extends WearableListenerService {
    /**
     * Created in onCreate, so avatar loading requests posted to it run on the main thread.
     */
    Handler handler;

    // Used by the avatar load listener to send a user once its image has loaded or failed to load
    static void sendUserWithoutImage(FamilonetWearableListenerService service, Handler handler,
            GoogleApiClient wearClient, UserModel model) {
        service.sendUser(handler, wearClient, model);
    }

    /**
     * Drops the user without a trace when no handler is given; otherwise the bitmap work and the
     * blocking put run through that handler.
     */
    static void sendUserWithImage(FamilonetWearableListenerService service, Handler handler,
            GoogleApiClient wearClient, UserModel model, Drawable drawable) {
        if (handler != null) {
            handler.post(() -> service.sendUserData(wearClient, model, drawable));
        }
    }

    @Override public void onCreate() {
        handler = new Handler();
        super.onCreate();
    }

    @Override
    public final void onMessageReceived(final MessageEvent messageEvent) {
        Handler handler = new Handler();
        GoogleApiClient wearClient = new GoogleApiClient.Builder(this)
                .addApi(Wearable.API)
                .build();
        // Blocking connect that waits at most 6 seconds; if it fails, the message is neither
        // handled nor answered.
        ConnectionResult r = wearClient.blockingConnect(6, TimeUnit.SECONDS);
        if (r.isSuccess()) {
            byte[] replyPayload;
            switch (messageEvent.getPath()) {
                case "/family":
                    sendFamily(handler, wearClient);
                    break;
                case "/message":
                    // The message text is the payload decoded with the platform charset. The reply
                    // on "/message" is "true" only when ChatHelper returns a non-null result.
                    boolean messageCreated = ChatHelper.createMessage(null, new String(messageEvent.getData()),
                            DataStore.from(this).getActiveGroupId(), FamilonetApplication.from(this)) != null;
                    replyPayload = String.valueOf(messageCreated).getBytes();
                    Wearable.MessageApi.sendMessage(wearClient, messageEvent.getSourceNodeId(), "/message", replyPayload).await();
                    break;
                case "/get_group":
                    String activeGroupId = DataStore.from(this).getActiveGroupId();
                    // With no active group, an empty payload still goes out on "/set_group", so
                    // the wearable always gets an answer.
                    if (TextUtils.isEmpty(activeGroupId)) {
                        replyPayload = new byte[0];
                    } else {
                        replyPayload = activeGroupId.getBytes();
                    }
                    Wearable.MessageApi.sendMessage(wearClient, messageEvent.getSourceNodeId(), "/set_group", replyPayload).await();
                    break;
                case "/checkin":
                    Intent intent = new Intent(this, CheckinService.class);
                    // A check-in started from a wearable shows no phone notifications; its result
                    // reaches wearables through CheckinService's own "/checkin" message.
                    intent.putExtra("extra_show_notifications", false);
                    startService(intent);
                    break;
                case "/login_state":
                    boolean loggedIn = AccountUtils.hasAccount(FamilonetApplication.from(getApplication()));
                    byte[] payload;
                    if (loggedIn) {
                        payload = "logged_in".getBytes();
                    } else {
                        payload = "logged_out".getBytes();
                    }
                    Wearable.MessageApi.sendMessage(wearClient, messageEvent.getSourceNodeId(), "/login_state", payload).await();
                    break;
                case "/navigate":
                    try {
                        // The payload is JSON with numeric latitude and longitude; malformed JSON
                        // or a missing key is logged and otherwise ignored.
                        JSONObject jsonObject = new JSONObject(new String(messageEvent.getData()));
                        WearableActionReceiver.startNavigation(jsonObject.getDouble("latitude"), jsonObject.getDouble("longitude"), this);
                    } catch (JSONException e) {
                        Timber.w(e, e.getMessage());
                    }
            }
        }
        // The family data is sent later through the handler, so that client stays connected.
        if (!r.isSuccess() || !"/family".equals(messageEvent.getPath())) {
            wearClient.disconnect();
        }
    }

    /**
     * Collects every stored user except the current one and sends each of them separately; with no
     * current user nothing is sent.
     */
    private void sendFamily(Handler handler, GoogleApiClient wearClient) {
        UserModel currentUserModel = DataStore.from(this).getCurrentUser();

        JSONArray ids = new JSONArray();
        List<UserModel> sortedUserModels = new ArrayList<>();
        if (currentUserModel != null) {
            String globalUserId = currentUserModel.getId();
            for (UserModel userModel : DataStore.from(this).getUsers()) {
                if (!TextUtils.equals(globalUserId, userModel.getId())) {
                    sortedUserModels.add(userModel);
                    ids.put(userModel.getId());
                }
            }
        }

        for (UserModel model : sortedUserModels) {
            // Members without an avatar ID are sent without an image right away; the others wait
            // for their image to load.
            if (TextUtils.isEmpty(model.getAvatarId())) {
                sendUser(handler, wearClient, model);
            } else {
                this.handler.post(() -> ImageUtil.getInstance(this).loadWithId(model.getAvatarId()).thumbSize()
                        .withDefault(R.drawable.default_avatar_group)
                        .into(new AvatarImageListener(this, handler, wearClient, model)));
            }
        }
    }

    private void sendUser(Handler handler, GoogleApiClient wearClient, UserModel model) {
        handler.post(() -> sendUserData(wearClient, model, null));
    }

    void sendUserData(GoogleApiClient wearClient, UserModel model, Drawable drawable) {
        LocationModel location = LocationStore.loadLatestLocation(DataStore.from(this), model);
        // The data item path is "/" plus the user ID, so each member has one item that later puts
        // overwrite.
        PutDataMapRequest putDataMapRequest = PutDataMapRequest.create("/" + model.getId());

        DataMap dataMap = putDataMapRequest.getDataMap();
        if (drawable != null) {
            Bitmap icon = BitmapUtils.drawableToBitmap(drawable);
            ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            // PNG is lossless, so the quality value of 100 has no effect; the bytes travel as an
            // asset named profile_image.
            icon.compress(Bitmap.CompressFormat.PNG, 100, byteStream);
            byte[] byteArray = byteStream.toByteArray();
            dataMap.putAsset("profile_image", Asset.createFromBytes(byteArray));
        }
        dataMap.putString("title", model.getName());
        // A user with no stored location is sent with coordinates 0, 0.
        double latitude = (location != null) ? location.getLatitude() : 0;
        double longitude = (location != null) ? location.getLongitude() : 0;
        dataMap.putDouble("latitude", latitude);
        dataMap.putDouble("longitude", longitude);
        // The current time makes every put differ from the last one, so the wearable sees a change
        // even when the name and location are unchanged.
        dataMap.putLong("timestamp", System.currentTimeMillis());

        PutDataRequest request = putDataMapRequest.asPutDataRequest();
        // await blocks the calling thread until the put completes.
        Wearable.DataApi.putDataItem(wearClient, request)
                .await();
    }
}
