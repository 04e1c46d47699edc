package net.zalmevex.android.fence;

import net.zalmevex.android.callbacks.ValueCallback;
import net.zalmevex.android.callbacks.VoidCallback;
import net.zalmevex.android.model.AuthenticationModel;
import net.zalmevex.android.util.CallbackUtils;

import retrofit2.Response;

import rx.functions.Action1;

/**
 * Result handler for login. A 2xx status with a non-null body goes to successCallback, which tells
 * an ok body from an invalid code or phone number; anything else calls errorCallback.
 */
final class AuthResponseHandler implements Action1<Response<AuthenticationModel>> {

    private final ValueCallback successCallback;
    private final VoidCallback errorCallback;

    AuthResponseHandler(ValueCallback successCallback, VoidCallback errorCallback) {
        this.successCallback = successCallback;
        this.errorCallback = errorCallback;
    }

    @Override public void call(Response<AuthenticationModel> response) {
        AuthenticationModel body = response.body();
        // The short-circuit order keeps a null body from being dereferenced.
        if (response.isSuccessful() && body != null) {
            CallbackUtils.invokeValueCallback(successCallback, response);
        } else {
            CallbackUtils.invokeCallback(errorCallback);
        }
    }
}
