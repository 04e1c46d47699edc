/*
 * Adapts a no-argument callback to an RxJava Action1, so it ignores the emitted value and only
 * invokes the stored callback through CallbackUtils.
 */
package net.zalmevex.android.fence;

import net.zalmevex.android.callbacks.VoidCallback;
import net.zalmevex.android.util.CallbackUtils;

import rx.functions.Action1;

final class CompleteAction implements Action1 {
    private final VoidCallback action;

    CompleteAction(VoidCallback action) {
        this.action = action;
    }

    @Override
    public final void call(Object obj) {
        CallbackUtils.invokeCallback(this.action);
    }
}
