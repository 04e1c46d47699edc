/*
 * Error handler for requestVerification: any Throwable is ignored and only errorCallback is
 * invoked through CallbackUtils, so the caller gets no failure detail.
 */
package net.zalmevex.android.fence;

import net.zalmevex.android.callbacks.VoidCallback;
import net.zalmevex.android.util.CallbackUtils;

import rx.functions.Action1;

final class ErrorNotifier implements Action1<Throwable> {
    private final VoidCallback errorCallback;

    ErrorNotifier(VoidCallback errorCallback) {
        this.errorCallback = errorCallback;
    }

    @Override public void call(Throwable throwable) {
        CallbackUtils.invokeCallback(errorCallback);
    }
}
