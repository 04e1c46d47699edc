/*
 * Handles the server's reply to a zone subscription change on the thread that delivered it. On
 * success it sends an analytics event. If a current user exists, it then adds or removes the
 * member in the stored list for that zone and direction and saves the settings model. On failure
 * it posts a ResponseErrorRunnable to the main looper. The callback is reached only from the
 * failure branch.
 */
package net.zalmevex.android.fence;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import net.zalmevex.android.callbacks.ValueCallback;
import net.zalmevex.android.model.SettingsModel;
import net.zalmevex.android.model.UserModel;
import net.zalmevex.android.model.responses.BaseResponse;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

import rx.functions.Action1;
import timber.log.Timber;

final class ZoneSubscribeCallback implements Action1<Response> {

    private final FenceInteractor interactor;
    private final ValueCallback callback;
    private final boolean inDirection;
    private final boolean subscribed;
    /**
     * As FenceInteractor passes them, trackingId is the fence value used for analytics, memberId
     * is the member whose subscription changed, and zoneId is the fence name that keys the
     * subscription maps.
     */
    private final String trackingId;
    private final String memberId;
    private final String zoneId;

    ZoneSubscribeCallback(FenceInteractor interactor, ValueCallback callback,
            boolean inDirection, boolean subscribed, String trackingId, String memberId,
            String zoneId) {
        this.interactor = interactor;
        this.callback = callback;
        this.inDirection = inDirection;
        this.subscribed = subscribed;
        this.trackingId = trackingId;
        this.memberId = memberId;
        this.zoneId = zoneId;
    }

    @Override
    public void call(Response response) {
        // A reply counts as successful when the HTTP status is 2xx and the body is either absent
        // or, cast to BaseResponse, reports success.
        if (response.isSuccessful()
                && (response.body() == null || ((BaseResponse) response.body()).isResponseSuccess())) {
            try {
                JSONObject eventPayload = new JSONObject();
                eventPayload.put("Direction", inDirection ? "in" : "out");
                eventPayload.put("New", subscribed ? "subscribed" : "unsubscribed");
                interactor.tracker.trackEvent("Subscription changed", eventPayload, trackingId);
            } catch (JSONException e) {
                // Action1.call cannot declare JSONException, so it is rethrown unchecked.
                throw new RuntimeException("could not track subscription change", e);
            }
            Timber.tag("FenceInteractor")
                    .i("change sent (member %s checked %s dir %s", memberId, subscribed,
                            inDirection);
            // With no current user the server change stands, but nothing is saved locally.
            UserModel currentUser = interactor.store.getCurrentUser();
            if (currentUser != null) {
                SettingsModel myModel = interactor.store.getSettingsModel();
                List<String> subscriptionList = new ArrayList<>();
                // Copies the zone's current member array from the in or out map into a mutable
                // list; a missing zone starts empty.
                String[] zoneSubscriptions = (String[]) (inDirection
                        ? myModel.getZoneSubscriptionsIn()
                        : myModel.getZoneSubscriptionsOut()).get(zoneId);
                if (zoneSubscriptions != null) {
                    subscriptionList.addAll(Arrays.asList(zoneSubscriptions));
                }

                boolean subscriptionContained = subscriptionList.contains(memberId);
                // incoming subscriptions of other members are stored inverted
                if (!TextUtils.equals(memberId, currentUser.getId())
                        && inDirection) {
                    // For another member in the in direction, the list therefore holds members who
                    // are not subscribed: subscribing m2 when the list is [m2] removes it and
                    // leaves [], and unsubscribing adds it back. The containment checks never add
                    // a duplicate or remove a missing id.
                    if (subscribed && subscriptionContained) {
                        subscriptionList.remove(memberId);
                    } else if (!subscribed && !subscriptionContained) {
                        subscriptionList.add(memberId);
                    }
                } else {
                    // For the current user, or for the out direction, the list holds subscribed
                    // members directly: subscribing m2 into [] gives [m2].
                    if (subscribed && !subscriptionContained) {
                        subscriptionList.add(memberId);
                    } else if (!subscribed && subscriptionContained) {
                        subscriptionList.remove(memberId);
                    }
                }
                // The new array replaces the zone entry in the map for the same direction, and
                // that map is passed back through its setter before the model is saved.
                if (inDirection) {
                    Map<String, String[]> zoneSubscriptionsIn =
                            myModel.getZoneSubscriptionsIn();
                    zoneSubscriptionsIn.put(zoneId,
                            subscriptionList.toArray(new String[subscriptionList.size()]));
                    myModel.setZoneSubscriptionsIn(zoneSubscriptionsIn);
                } else {
                    Map<String, String[]> zoneSubscriptionsOut =
                            myModel.getZoneSubscriptionsOut();
                    zoneSubscriptionsOut.put(zoneId,
                            subscriptionList.toArray(new String[subscriptionList.size()]));
                    myModel.setZoneSubscriptionsOut(zoneSubscriptionsOut);
                }
                interactor.store.storeModelIgnoreVersioning(myModel);
                Timber.tag("FenceInteractor")
                        .i("change stored member %s, checked %s, dir %s", memberId,
                                subscribed, inDirection);
                // Logs both maps after saving, so the log shows the state now stored.
                FenceInteractor.logZoneSubscriptions(interactor.store);
            }
        } else {
            // Failure covers a non-2xx status or a body that reports failure. With a null callback
            // it is dropped; otherwise the error is built and delivered on the main thread.
            if (callback != null) {
                new Handler(Looper.getMainLooper())
                        .post(ResponseErrorRunnable.create(callback, response));
            }
        }
    }
}
