/*
 * Final error handler of verifyReverse: whatever ends the retry chain, including an IOException,
 * is discarded and only errorCallback is invoked through CallbackUtils.
 */
package net.zalmevex.android.fence;

import net.zalmevex.android.callbacks.VoidCallback;
import net.zalmevex.android.util.CallbackUtils;

import rx.functions.Action1;

final class VerifyErrorHandler implements Action1<Throwable> {

    private final VoidCallback errorCallback;

    VerifyErrorHandler(VoidCallback errorCallback) {
        this.errorCallback = errorCallback;
    }

    @Override public void call(Throwable throwable) {
        CallbackUtils.invokeCallback(errorCallback);
    }
}
