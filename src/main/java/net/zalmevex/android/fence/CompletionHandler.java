/*
 * Untyped RxJava action that ignores the emitted value and runs the stored VoidCallback through
 * CallbackUtils, for cases where only completion matters.
 */
package net.zalmevex.android.fence;

import net.zalmevex.android.callbacks.VoidCallback;
import net.zalmevex.android.util.CallbackUtils;

import rx.functions.Action1;

final class CompletionHandler implements Action1 {

    private final VoidCallback callback;

    CompletionHandler(VoidCallback callback) {
        this.callback = callback;
    }

    @Override
    public void call(Object o) {
        CallbackUtils.invokeCallback(callback);
    }
}
