/*
 * Logs an authentication failure as a warning through Timber. A single shared instance serves
 * every caller, since accept reads nothing but its argument.
 */
package net.zalmevex.android.verification;

import net.zalmevex.android.callbacks.ValueCallback;

import timber.log.Timber;

final class AuthFailureCallback implements ValueCallback<Throwable> {

    private static final AuthFailureCallback INSTANCE = new AuthFailureCallback();

    private AuthFailureCallback() {
        //stateless
    }

    public static ValueCallback<Throwable> getInstance() {
        return INSTANCE;
    }

    @Override
    public void accept(Throwable throwable) {
        // A null throwable is tolerated and logged with a fixed message instead.
        if (throwable != null) {
            Timber.w(throwable, throwable.getMessage());
        } else {
            Timber.w("onAuthFailed with null exception");
        }
    }
}
