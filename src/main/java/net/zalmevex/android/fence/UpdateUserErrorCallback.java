/*
 * Error handler for the leaveCircle update. It logs the Throwable and hands it to the caller
 * wrapped in a FamilonetException, so the original cause travels with the wrapper.
 */
package net.zalmevex.android.fence;

import net.zalmevex.android.api.FamilonetException;
import net.zalmevex.android.callbacks.ValueCallback;
import net.zalmevex.android.util.CallbackUtils;

import rx.functions.Action1;
import timber.log.Timber;

final class UpdateUserErrorCallback implements Action1 {
    private final ValueCallback onError;

    UpdateUserErrorCallback(ValueCallback onError) {
        this.onError = onError;
    }

    @Override
    public final void call(Object obj) {
        Throwable throwable = (Throwable) obj;
        Timber.w(throwable, throwable.getMessage());
        CallbackUtils.invokeValueCallback(onError, new FamilonetException(throwable));
    }
}
