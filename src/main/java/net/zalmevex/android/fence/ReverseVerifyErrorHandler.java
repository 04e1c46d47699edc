/*
 * Error handler for sendVerification that ignores the Throwable and invokes errorCallback via
 * CallbackUtils, on whatever thread the error arrives on.
 */
package net.zalmevex.android.fence;

import net.zalmevex.android.callbacks.VoidCallback;
import net.zalmevex.android.util.CallbackUtils;

import rx.functions.Action1;

final class ReverseVerifyErrorHandler implements Action1<Throwable> {
    private final VoidCallback errorCallback;

    ReverseVerifyErrorHandler(VoidCallback errorCallback) {
        this.errorCallback = errorCallback;
    }

    @Override public void call(Throwable throwable) {
        CallbackUtils.invokeCallback(errorCallback);
    }
}
