/*
 * Result handler for a member ping request. It reports success only when both the HTTP response
 * and the response body indicate success. Any other outcome goes to the error callback as an
 * exception built from the HTTP status code and a fixed message.
 */
package net.zalmevex.android.fence;

import net.zalmevex.android.api.FamilonetExceptionFactory;
import net.zalmevex.android.callbacks.ValueCallback;
import net.zalmevex.android.callbacks.VoidCallback;
import net.zalmevex.android.model.responses.BaseResponse;
import net.zalmevex.android.util.CallbackUtils;

import retrofit2.Response;

import rx.functions.Action1;

final class PingMemberCallback implements Action1 {
    private final VoidCallback onSuccess;
    private final ValueCallback onError;

    PingMemberCallback(VoidCallback onSuccess, ValueCallback onError) {
        this.onSuccess = onSuccess;
        this.onError = onError;
    }

    @Override
    public final void call(Object obj) {
        Response<BaseResponse> response = (Response) obj;
        // Because of short-circuit evaluation, the body is read only after isSuccessful is true.
        // For example, a 500 response goes to the error callback with code 500, and a 200 response
        // whose body reports failure goes there with code 200.
        if (!response.isSuccessful() || !((BaseResponse) response.body()).isResponseSuccess()) {
            CallbackUtils.invokeValueCallback(onError, FamilonetExceptionFactory.create(response.code(), "Error by pingMember method"));
        } else {
            CallbackUtils.invokeCallback(onSuccess);
        }
    }
}
