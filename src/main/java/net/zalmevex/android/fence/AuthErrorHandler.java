/*
 * Error handler for verifyCode: it drops any Throwable and only invokes errorCallback through
 * CallbackUtils, so the caller gets no detail about the failure.
 */
package net.zalmevex.android.fence;

import net.zalmevex.android.callbacks.VoidCallback;
import net.zalmevex.android.util.CallbackUtils;

import rx.functions.Action1;

final class AuthErrorHandler implements Action1<Throwable> {

    private final VoidCallback errorCallback;

    AuthErrorHandler(VoidCallback errorCallback) {
        this.errorCallback = errorCallback;
    }

    @Override public void call(Throwable throwable) {
        CallbackUtils.invokeCallback(errorCallback);
    }
}
