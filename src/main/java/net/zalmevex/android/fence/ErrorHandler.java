/*
 * Error action that posts the Throwable to the main looper, where an ErrorRunnable wraps it in a
 * FamilonetException for the callback; with a null callback the error is dropped.
 */
package net.zalmevex.android.fence;

import android.os.Handler;
import android.os.Looper;

import net.zalmevex.android.callbacks.ValueCallback;

import rx.functions.Action1;

final class ErrorHandler implements Action1<Throwable> {

    private final ValueCallback callback;

    ErrorHandler(ValueCallback callback) {
        this.callback = callback;
    }

    @Override
    public void call(Throwable throwable) {
        if (callback != null) {
            new Handler(Looper.getMainLooper())
                    .post(ErrorRunnable.create(callback, throwable));
        }
    }
}
