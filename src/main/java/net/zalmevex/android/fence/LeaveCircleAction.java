/*
 * Success handler for leaveCircle that applies a confirmed leave to local state. On a 2xx reply
 * whose body reports success it removes the circle from the user, stores the user, deletes the
 * circle, picks a new active group, may stop the WebSocket service and records analytics before
 * calling successCallback. Any other reply becomes a FamilonetException carrying the HTTP code.
 */
package net.zalmevex.android.fence;

import net.zalmevex.android.api.FamilonetExceptionFactory;
import net.zalmevex.android.callbacks.ValueCallback;
import net.zalmevex.android.callbacks.VoidCallback;
import net.zalmevex.android.model.CircleModel;
import net.zalmevex.android.model.UserModel;
import net.zalmevex.android.model.responses.BaseResponse;
import net.zalmevex.android.service.websocket.WebSocketService;
import net.zalmevex.android.tracking.AnalyticsTracker;
import net.zalmevex.android.util.CallbackUtils;

import retrofit2.Response;

import rx.functions.Action1;

final class LeaveCircleAction implements Action1<Response<BaseResponse>> {

    private final CircleRepository repository;
    private final UserModel user;
    private final CircleModel circle;
    private final VoidCallback successCallback;
    private final ValueCallback errorCallback;

    LeaveCircleAction(CircleRepository repository,
                      UserModel user,
                      CircleModel circle,
                      VoidCallback successCallback,
                      ValueCallback errorCallback) {
        this.repository = repository;
        this.user = user;
        this.circle = circle;
        this.successCallback = successCallback;
        this.errorCallback = errorCallback;
    }

    @Override
    public void call(Response<BaseResponse> response) {
        if (response.isSuccessful() && response.body().isResponseSuccess()) {
            user.removeCircle(circle.getId());
            repository.dataStore.storeModel(user);
            repository.dataStore.deleteModel(circle);
            // The first remaining circle becomes the active group; with no circles left,
            // setActiveGroupId is not called.
            if (user.hasCircles()) {
                repository.dataStore.setActiveGroupId(user.getCircles()[0]);
            }
            // Stops the WebSocket service once no remaining circle uses the "anytime" tracking
            // mode.
            if (user.getCirclesForTrackingMode("anytime").length == 0) {
                WebSocketService.stop(repository.app);
            }
            AnalyticsTracker tracker = repository.tracker;
            tracker.trackEventWithGroups("Group left", new String[]{circle.getId()});
            // The profile update reads the current user through the tracker's dataStore, after the
            // changed user was stored above.
            tracker.updateUserProfile(tracker.dataStore.getCurrentUser());
            CallbackUtils.invokeCallback(successCallback);
        } else {
            // A 200 whose body reports failure also ends here, so the exception can carry code
            // 200.
            CallbackUtils.invokeValueCallback(errorCallback,
                    FamilonetExceptionFactory.create(response.code(), "couldn't leave circle"));
        }
    }
}
