/*
 * Error action that wraps any Throwable in a FamilonetException and hands it to the callback
 * through CallbackUtils, without posting through a Handler of its own, unlike ErrorHandler.
 */
package net.zalmevex.android.fence;

import net.zalmevex.android.api.FamilonetException;
import net.zalmevex.android.callbacks.ValueCallback;
import net.zalmevex.android.util.CallbackUtils;

import rx.functions.Action1;

final class ErrorForwarder implements Action1<Throwable> {

    private final ValueCallback errorCallback;

    ErrorForwarder(ValueCallback errorCallback) {
        this.errorCallback = errorCallback;
    }

    @Override
    public void call(Throwable e) {
        CallbackUtils.invokeValueCallback(errorCallback, new FamilonetException(e));
    }
}
