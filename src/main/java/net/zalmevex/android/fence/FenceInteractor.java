/*
 * Sends a change to a member's zone subscription to the server and logs the stored subscription
 * maps. updateZoneSubscription needs a current user in the data store. It then calls the API on an
 * io thread and hands the reply to ZoneSubscribeCallback, which tracks the event and updates the
 * saved settings; transport errors go to ErrorHandler. The tracker and store fields are
 * package-visible because ZoneSubscribeCallback reads them.
 */
package net.zalmevex.android.fence;

import java.util.Arrays;
import java.util.Map;

import javax.inject.Inject;

import net.zalmevex.android.api.FamilonetException;
import net.zalmevex.android.callbacks.ValueCallback;
import net.zalmevex.android.model.SettingsModel;
import net.zalmevex.android.model.UserModel;
import net.zalmevex.android.model.requests.SubscribeModel;
import net.zalmevex.android.network.RetroApiInterface;
import net.zalmevex.android.persistance.DataStore;
import net.zalmevex.android.tracking.AnalyticsTracker;
import rx.schedulers.Schedulers;
import timber.log.Timber;

public final class FenceInteractor implements ZoneSubscriptionUpdater {
    /**
     * Direction values sent to the API: in when inDirection is true, otherwise out.
     */
    private static final String DIRECTION_IN = "in";
    private static final String DIRECTION_OUT = "out";

    private final RetroApiInterface api;
    final AnalyticsTracker tracker;
    final DataStore store;

    @Inject public FenceInteractor(RetroApiInterface api, AnalyticsTracker tracker,
            DataStore store) {
        this.api = api;
        this.tracker = tracker;
        this.store = store;
    }

    @Override
    public void updateZoneSubscription(String userId, boolean checked,
            boolean inDirection, final String fence, final String fenceName,
            final ValueCallback<Throwable> callback) {
        UserModel currentUser = store.getCurrentUser();
        // Without a current user it fails at once with a DataException on the calling thread and
        // makes no request.
        if (currentUser == null) {
            callback.accept(new FamilonetException.DataException());
            return;
        }

        String currentUserId = currentUser.getId();
        // Both subscribeOn and observeOn use io, so the reply handlers run off the main thread;
        // fence becomes the callback's tracking id and fenceName its zone key.
        api.updateZoneSubscription(currentUserId, inDirection ? DIRECTION_IN : DIRECTION_OUT,
                fenceName, userId, SubscribeModel.create(checked))
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new ZoneSubscribeCallback(this, callback, inDirection, checked,
                                fence, userId, fenceName),
                        new ErrorHandler(callback));
    }

    /**
     * Builds one log line per direction, listing the zone keys and then each zone's member array
     * followed by a bar; for {z1: [a, b]} the in line reads ([z1]) [a, b]|. Needs a settings model
     * with both maps non-null.
     */
    public static void logZoneSubscriptions(DataStore store) {
        SettingsModel myModel = store.getSettingsModel();
        Map<String, String[]> zoneSubscriptionsIn = myModel.getZoneSubscriptionsIn();
        StringBuilder sb = new StringBuilder();
        for (String[] strings : zoneSubscriptionsIn.values()) {
            sb.append(Arrays.toString(strings));
            sb.append("|");
        }
        Timber.tag("FenceInteractor")
                .i("getZoneSubscriptionsIn: (%s) %s", zoneSubscriptionsIn.keySet().toString(),
                        sb.toString());
        sb = new StringBuilder();
        Map<String, String[]> zoneSubscriptionsOut = myModel.getZoneSubscriptionsOut();
        for (String[] strings : zoneSubscriptionsOut.values()) {
            sb.append(Arrays.toString(strings));
            sb.append("|");
        }
        Timber.tag("FenceInteractor")
                .i("getZoneSubscriptionsOut: (%s) %s", zoneSubscriptionsOut.keySet().toString(),
                        sb.toString());
    }
}
