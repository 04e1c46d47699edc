/*
 * Turns each downstream push message for a device with an account into local work. Two payload
 * flags can restart the WebSocket with location reporting and start zone processing. The payload's
 * type, circle list and originating device are then parsed into a NotificationModel. An
 * auto-logout event from another device logs the user out, records that in preferences and
 * broadcasts it. The service then starts RefreshAccountService for the affected circles, with a
 * refresh behaviour and dialog flags chosen from the event type.
 */
package net.zalmevex.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.android.gms.gcm.GcmListenerService;

import net.zalmevex.android.FamilonetApplication;
import net.zalmevex.android.model.EventModel;
import net.zalmevex.android.model.NotificationModel;
import net.zalmevex.android.persistance.DataStore;
import net.zalmevex.android.persistance.FamilonetPreferences;
import net.zalmevex.android.service.RefreshAccountService;
import net.zalmevex.android.service.ZoneProcessorService;
import net.zalmevex.android.service.websocket.WebSocketService;
import net.zalmevex.android.util.common.AccountUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import timber.log.Timber;

public class ZalmevexGcmListenerService extends GcmListenerService {

    private FamilonetApplication app;

    @Override
    public void onCreate() {
        super.onCreate();
        app = (FamilonetApplication) getApplicationContext();
    }

    @Override
    public final void onMessageReceived(String from, Bundle data) {
        // Messages that arrive while no account exists on the device are dropped before any
        // parsing.
        if (!AccountUtils.hasAccount(this)) return;

        // The two flag checks are independent, so a message with both flags set does both.
        if (isFlagSet(data, "location_request")) {
            Timber.tag("GcmListenerService")
                    .i("Restarting WebSocket due to push fallback");
            WebSocketService.startWithLocations(app);
        }

        if (isFlagSet(data, "process_zones")) {
            ZoneProcessorService.triggerFromServer(app);
        }

        NotificationModel notification = parseNotification(data);
        // -1 means the payload had no "type" extra.
        if(notification.eventType != -1) {
            if (notification.eventType == EventModel.Type.AUTO_LOGOUT.id) {
                // Only an event whose "dev" differs from this device's Android id logs out;
                // TextUtils.equals treats two nulls as equal.
                if (!TextUtils.equals(notification.dev, app.getAndroidId())) {
                    app.logout(true);
                    // commit writes synchronously, so the flag is stored before the broadcast is
                    // sent.
                    FamilonetPreferences.getSharedPreferences(this).edit()
                            .putBoolean("key_auto_logout", true)
                            .commit();
                    sendBroadcast(new Intent("net.zalmevex.android.GCM_RECEIVED")
                            .putExtra("auto_logout", true)
                    );
                }
            }
        }

        // The event type picks one of three modes: an incoming invitation gives a refresh with
        // invitations; an alert or a request gives a refresh without invitations and status,
        // flagging which dialog to show; any other type, including -1, gives a refresh with
        // invitations and status.
        boolean needsFullUpdate = false;
        boolean isAlert = false;
        boolean isRequest = false;
        if (notification.eventType == EventModel.Type.INVITATION_INCOMING.id) {
            needsFullUpdate = true;
        } else if (notification.eventType == EventModel.Type.ALERT_CREATED.id) {
            isAlert = true;
        } else if (notification.eventType == EventModel.Type.REQUEST_CREATED.id) {
            isRequest = true;
        }

        // When no circle list came with the message, only the active circle is refreshed.
        final String[] circles;
        if (notification.circles != null) {
            circles = notification.circles;
        } else {
            // Fall back to the active circle
            circles = new String[]{DataStore.from(app).getActiveGroupId()};
        }
        if (needsFullUpdate) {
            startRefresh(this, circles, RefreshAccountService.UpdateBehaviour.WITH_INVITATIONS, false, false);
        } else if (isRequest || isAlert) {
            startRefresh(this, circles, RefreshAccountService.UpdateBehaviour.WITHOUT_INVITATIONS_AND_STATUS, isAlert, isRequest);
        } else {
            // Unlike startRefresh, this branch sets no dialog extras.
            final Intent intentAccountService = new Intent(this, RefreshAccountService.class);
            intentAccountService.putExtra("extra_update_behaviour", RefreshAccountService.UpdateBehaviour.WITH_INVITATIONS_AND_STATUS.name());
            intentAccountService.putExtra("extra_update_circle", circles);
            startService(intentAccountService);
        }
    }

    /**
     * A flag counts as set only for Integer 1 or String "1"; for example "true", 2, a missing key
     * or a null bundle all read as false.
     */
    private static boolean isFlagSet(Bundle data, String key) {
        if (data != null) {
            Object flag = data.get(key);
            if (flag instanceof Integer) {
                return ((Integer) flag) == 1;
            } else if (flag instanceof String) {
                return flag.equals("1");
            }
        }
        return false;
    }

    /**
     * The behaviour travels as its enum name string together with the circle ids and both dialog
     * flags.
     */
    private static void startRefresh(Context context, String[] circles,
            RefreshAccountService.UpdateBehaviour behaviour, boolean showAlertDialog,
            boolean showRequestDialog) {
        Intent intentAccountService = new Intent(context, RefreshAccountService.class);
        intentAccountService.putExtra("extra_update_behaviour", behaviour.name());
        intentAccountService.putExtra("extra_update_circle", circles);
        intentAccountService.putExtra("extra_alert_dialog", showAlertDialog);
        intentAccountService.putExtra("extra_request_dialog", showRequestDialog);
        context.startService(intentAccountService);
    }

    private static NotificationModel parseNotification(Bundle extras) {
        String type = extras.getString("type");
        // A non-numeric "type" makes parseInt throw NumberFormatException, which propagates out of
        // onMessageReceived.
        int eventType = type != null ? Integer.parseInt(type) : -1;

        String[] circles = null;
        // "circles" holds a JSON array string, for example ["a","b"] becomes {"a","b"}; a
        // JSONException is only logged, leaving the array null or partly filled.
        if (extras.get("circles") != null) {
            try {
                JSONArray jsonCircles = new JSONArray(extras.getString("circles"));
                circles = new String[jsonCircles.length()];
                for (int i = 0; i < jsonCircles.length(); i++) {
                    circles[i] = jsonCircles.getString(i);
                }
            } catch (JSONException e) {
                Timber.w(e, e.getMessage());
            }
        }

        String dev = null;
        String jsonModel = extras.getString("model");
        // Only the "dev" field of the model JSON is read; malformed model JSON throws
        // RuntimeException, unlike a circles error, which is only logged.
        if (jsonModel != null) {
            try {
                JSONObject model = new JSONObject(jsonModel);
                if (model.has("dev"))
                    dev = model.getString("dev");
            } catch (JSONException e) {
                throw new RuntimeException("Decoding model failed", e);
            }
        }

        return new NotificationModel(eventType, circles, dev);
    }
}
