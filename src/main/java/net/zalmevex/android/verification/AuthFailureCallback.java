package net.zalmevex.android.verification;

import c.a.a_2;

import net.zalmevex.android.callbacks.ValueCallback;

/**
 * Stateless shared failure handler that only logs and does not notify the user.
 */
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
        // A null throwable is allowed and is logged with a fixed message instead.
        if (throwable != null) {
            a_2.c(throwable, throwable.getMessage());
        } else {
            a_2.c("onAuthFailed with null exception");
        }
    }
}
