/*
 * Main-thread task that wraps the stored Throwable in a FamilonetException and passes it to the
 * callback. The callback must be non-null because run calls it directly; ErrorHandler checks this
 * before posting.
 */
package net.zalmevex.android.fence;

import net.zalmevex.android.api.FamilonetException;
import net.zalmevex.android.callbacks.ValueCallback;

final class ErrorRunnable implements Runnable {

    private final ValueCallback callback;
    private final Throwable error;

    private ErrorRunnable(ValueCallback callback, Throwable error) {
        this.callback = callback;
        this.error = error;
    }

    public static Runnable create(ValueCallback callback, Throwable error) {
        return new ErrorRunnable(callback, error);
    }

    @Override
    public void run() {
        callback.accept(new FamilonetException(error));
    }
}
