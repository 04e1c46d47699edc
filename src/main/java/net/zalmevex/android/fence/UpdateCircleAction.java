/*
 * Success handler for the call made by deleteCircle. A 2xx reply whose body reports success has
 * the server's circle model stored and a "Group updated" event tracked with the circle id before
 * successCallback runs. Any other reply is reported as a FamilonetException built from the HTTP
 * status.
 */
package net.zalmevex.android.fence;

import net.zalmevex.android.api.FamilonetExceptionFactory;
import net.zalmevex.android.callbacks.ValueCallback;
import net.zalmevex.android.callbacks.VoidCallback;
import net.zalmevex.android.model.CircleModel;
import net.zalmevex.android.model.responses.AbstractResponseObject;
import net.zalmevex.android.util.CallbackUtils;

import retrofit2.Response;

import rx.functions.Action1;

final class UpdateCircleAction implements Action1<Response<AbstractResponseObject<CircleModel>>> {

    private final CircleRepository repository;
    private final CircleModel circle;
    private final VoidCallback successCallback;
    private final ValueCallback errorCallback;

    UpdateCircleAction(CircleRepository repository,
                       CircleModel circle,
                       VoidCallback successCallback,
                       ValueCallback errorCallback) {
        this.repository = repository;
        this.circle = circle;
        this.successCallback = successCallback;
        this.errorCallback = errorCallback;
    }

    @Override
    public void call(Response<AbstractResponseObject<CircleModel>> response) {
        if (response.isSuccessful() && response.body().isResponseSuccess()) {
            // Stores the model from the reply rather than the circle passed in; the passed circle
            // supplies only the id for tracking.
            repository.dataStore.storeModel(response.body().getModel());
            repository.tracker.trackEventWithGroups("Group updated", new String[]{circle.getId()});
            CallbackUtils.invokeCallback(successCallback);
        } else {
            // A 200 with a body that reports failure also lands here, so the exception code can be
            // 200.
            CallbackUtils.invokeValueCallback(errorCallback,
                    FamilonetExceptionFactory.create(response.code(), "couldn't update circle"));
        }
    }
}
