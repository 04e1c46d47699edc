/*
 * Error handler that discards the Throwable and gives the value callback a new exception from
 * FamilonetExceptionFactory with code -1 and a fixed message.
 */
package net.zalmevex.android.fence;

import net.zalmevex.android.api.FamilonetExceptionFactory;
import net.zalmevex.android.callbacks.ValueCallback;
import net.zalmevex.android.util.CallbackUtils;

import rx.functions.Action1;

final class PingErrorAction implements Action1<Throwable> {
    private final ValueCallback callback;

    PingErrorAction(ValueCallback callback) {
        this.callback = callback;
    }

    @Override
    public void call(Throwable throwable) {
        CallbackUtils.invokeValueCallback(callback, FamilonetExceptionFactory.create(-1, "Error by pingMember method"));
    }

}
