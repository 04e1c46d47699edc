/*
 * Side-effect step for the leaveCircle update. It stores the model from the response body in the
 * data store while the chain is still on the IO scheduler, before the result reaches the
 * main-thread callbacks.
 */
package net.zalmevex.android.fence;

import net.zalmevex.android.model.BaseModel;
import net.zalmevex.android.model.responses.AbstractResponseObject;

import retrofit2.Response;

import rx.functions.Action1;

final class UpdateSettingsCallback implements Action1 {
    private final UserService service;

    UpdateSettingsCallback(UserService service) {
        this.service = service;
    }

    @Override
    public final void call(Object obj) {
        // The raw response is unwrapped without checks, so any failure here becomes an RxJava
        // error handled by UpdateUserErrorCallback.
        this.service.dataStore.storeModel((BaseModel) ((AbstractResponseObject) ((Response) obj).body()).getModel());
    }
}
