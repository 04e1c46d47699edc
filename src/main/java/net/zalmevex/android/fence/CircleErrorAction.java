/*
 * Error handler for the circle call in deleteCircle: it wraps any Throwable in a
 * FamilonetException and passes that to the value callback through CallbackUtils.
 */
package net.zalmevex.android.fence;

import net.zalmevex.android.api.FamilonetException;
import net.zalmevex.android.callbacks.ValueCallback;
import net.zalmevex.android.util.CallbackUtils;

import rx.functions.Action1;

final class CircleErrorAction implements Action1<Throwable> {
    private final ValueCallback callback;

    CircleErrorAction(ValueCallback callback) {
        this.callback = callback;
    }

    @Override
    public void call(Throwable throwable) {
        CallbackUtils.invokeValueCallback(callback, new FamilonetException(throwable));
    }
}
