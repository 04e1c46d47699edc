/*
 * Reacts to network changes in two ways: it re-runs zone processing when Wi-Fi newly connects, and
 * it starts the event uploader when the device is online and events are queued. It does its own
 * account and current-user check instead of extending the start-service base receiver. Two values
 * kept in preferences drive it. The last seen Wi-Fi state means only a change from disconnected to
 * connected triggers zone processing. The time of the last uploader start, together with a stored
 * interval, throttles how often uploads begin.
 */
package net.zalmevex.android.receiver;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Date;

import timber.log.Timber;

import net.zalmevex.android.FamilonetApplication;
import net.zalmevex.android.geo.Trigger;
import net.zalmevex.android.geo.ZoneProcessor;
import net.zalmevex.android.persistance.ChatHelper;
import net.zalmevex.android.persistance.DataStore;
import net.zalmevex.android.persistance.FamilonetPreferences;
import net.zalmevex.android.service.UploadEventsService;
import net.zalmevex.android.util.common.AccountUtils;
import net.zalmevex.android.util.common.NetworkUtils;

/**
 * Events are uploaded in {@link net.zalmevex.android.service.UploadEventsService}.
 * This class will be called on any network state changes : offline/wifi/mobile switching, so this is a good
 * place to start uploading queued events.
 * This class will do nothing if no account exists or the current user is null.
 */
@SuppressLint("UnsafeProtectedBroadcastReceiver")
public class NetworkStateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        FamilonetApplication application = FamilonetApplication.from(context);
        DataStore dataStore = DataStore.from(context);
        if (!AccountUtils.hasAccount(application) || dataStore.getCurrentUser() == null) {
            Timber.tag("NetworkStateReceiver").i("onReceive - no account exist");
            return;
        }

        boolean isWifiConnected = NetworkUtils.isWifiConnected(context);
        // Only the change from disconnected to connected triggers zone processing; later
        // broadcasts while Wi-Fi stays up read the saved true state and skip it.
        if (isWifiConnected && !FamilonetPreferences.getLastWifiConnectedState(context)) {
            ZoneProcessor.startProcessing(new Trigger.AppTrigger(new Date(), "Wifi connected"), context);
        }
        // Saved on every pass, including while disconnected, so the next connection is seen as a
        // new change.
        FamilonetPreferences.saveLastWifiConnectedState(context, isWifiConnected);

        boolean isConnected = NetworkUtils.isConnected(context);
        boolean hasQueuedEventModels = ChatHelper.hasEventModels("queued_event_models", application);

        if (isConnected && hasQueuedEventModels) {
            long uploaderInterval = FamilonetPreferences.getEventUploaderInterval(context, "event_uploader_network_interval");
            long lastStartEventUploaderTimeFromNetworkStateReceiver = FamilonetPreferences.getLastStartedEventUploaderFromNetworkStateReceiverTime(context);
            // For example, with the last start at 10000 ms and an interval of 60000 ms, the
            // uploader starts only once the clock passes 70000 ms.
            if (lastStartEventUploaderTimeFromNetworkStateReceiver + uploaderInterval < System.currentTimeMillis()) {
                Timber.tag("NetworkStateReceiver").i("onReceive, is online and last_start+interval is lower than current_time, so start UploadService");
                // The interval is changed before the upload starts, and the start time is recorded
                // afterwards, so the next broadcast measures its wait from this start.
                ChatHelper.doubleUploaderInterval("event_uploader_network_interval", application);
                UploadEventsService.startIfQueued(application);
                FamilonetPreferences.saveLastStartedEventUploaderFromNetworkStateReceiverTime(context);
            } else {
                Timber.tag("NetworkStateReceiver").i("onReceive, is online but last_start+interval is greater than current_time, so do nothing");
            }
        } else {
            Timber.tag("NetworkStateReceiver").i("onReceive, isConnected:%s; hasEvents:%s", isConnected, hasQueuedEventModels);
        }
    }

}
