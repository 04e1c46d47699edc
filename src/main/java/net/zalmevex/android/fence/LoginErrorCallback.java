/*
 * Error handler at the end of the login chain in UserService.updateSettings. It passes the failure
 * to the caller's callback and then clears the authenticating flag that was set when the login
 * started.
 */
package net.zalmevex.android.fence;

import net.zalmevex.android.callbacks.ValueCallback;
import net.zalmevex.android.persistance.FamilonetPreferences;
import net.zalmevex.android.util.CallbackUtils;

import rx.functions.Action1;

final class LoginErrorCallback implements Action1 {
    private final ValueCallback onError;
    private final UserService service;

    LoginErrorCallback(UserService service, ValueCallback onError) {
        this.service = service;
        this.onError = onError;
    }

    @Override
    public final void call(Object obj) {
        // RxJava hands the error consumer a Throwable, so the cast holds for any login, settings
        // or account failure.
        CallbackUtils.invokeValueCallback(this.onError, (Throwable) obj);
        FamilonetPreferences.resetAuthenticating(service.application);
    }
}
