/*
 * Result handler for requestVerification: a 2xx reply whose VerifyModel reports status ok goes
 * whole to successCallback, and any other reply invokes errorCallback.
 */
package net.zalmevex.android.fence;

import net.zalmevex.android.callbacks.ValueCallback;
import net.zalmevex.android.callbacks.VoidCallback;
import net.zalmevex.android.model.responses.VerifyModel;
import net.zalmevex.android.util.CallbackUtils;

import retrofit2.Response;

import rx.functions.Action1;

final class VerifyResponseHandler implements Action1<Response<VerifyModel>> {

    private final ValueCallback successCallback;
    private final VoidCallback errorCallback;

    VerifyResponseHandler(ValueCallback successCallback, VoidCallback errorCallback) {
        this.successCallback = successCallback;
        this.errorCallback = errorCallback;
    }

    @Override public void call(Response<VerifyModel> response) {
        final VerifyModel body = response.body();
        if (response.isSuccessful() && body.isStatusOk()) {
            // The whole Response reaches successCallback, not just the body, so the caller can
            // still read the status and headers.
            CallbackUtils.invokeValueCallback(successCallback, response);
        } else {
            CallbackUtils.invokeCallback(errorCallback);
        }
    }
}
