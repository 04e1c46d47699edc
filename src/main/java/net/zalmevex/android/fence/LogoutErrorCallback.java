/*
 * Error handler for the logout call. It drops the Throwable and invokes the no-argument error
 * callback, so callers cannot tell a network failure from a failed response.
 */
package net.zalmevex.android.fence;

import net.zalmevex.android.callbacks.VoidCallback;
import net.zalmevex.android.util.CallbackUtils;

import rx.functions.Action1;

final class LogoutErrorCallback implements Action1 {
    private final VoidCallback onError;

    LogoutErrorCallback(VoidCallback onError) {
        this.onError = onError;
    }

    @Override
    public final void call(Object obj) {
        CallbackUtils.invokeCallback(this.onError);
    }
}
