/*
 * Result handler for the leaveCircle update on the main thread. It requires both HTTP success and
 * a successful response body before calling the success callback. Every other outcome reports the
 * fixed message "user can not be updated" to the error callback and drops the status code.
 */
package net.zalmevex.android.fence;

import net.zalmevex.android.api.FamilonetException;
import net.zalmevex.android.callbacks.ValueCallback;
import net.zalmevex.android.callbacks.VoidCallback;
import net.zalmevex.android.model.responses.AbstractResponseObject;
import net.zalmevex.android.util.CallbackUtils;

import retrofit2.Response;

import rx.functions.Action1;

final class UpdateUserSuccessCallback implements Action1 {
    private final VoidCallback onSuccess;
    private final ValueCallback onError;

    UpdateUserSuccessCallback(VoidCallback onSuccess, ValueCallback onError) {
        this.onSuccess = onSuccess;
        this.onError = onError;
    }

    @Override
    public final void call(Object obj) {
        Response<AbstractResponseObject> userAccountUpdateResponse = (Response) obj;
        // The body is read only when isSuccessful is true, because && stops at the first false
        // condition.
        if (userAccountUpdateResponse.isSuccessful() && ((AbstractResponseObject) userAccountUpdateResponse.body()).isResponseSuccess()) {
            CallbackUtils.invokeCallback(onSuccess);
        } else {
            CallbackUtils.invokeValueCallback(onError, new FamilonetException("user can not be updated"));
        }
    }
}
