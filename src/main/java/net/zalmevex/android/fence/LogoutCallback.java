/*
 * Success handler for the logout call in UserService.deleteSession. It picks the success or error
 * callback from the response's own success flag, so a delivered response can still end in the
 * error callback.
 */
package net.zalmevex.android.fence;

import net.zalmevex.android.callbacks.VoidCallback;
import net.zalmevex.android.model.responses.BaseResponse;
import net.zalmevex.android.util.CallbackUtils;

import rx.functions.Action1;

final class LogoutCallback implements Action1 {
    private final VoidCallback onError;
    private final VoidCallback onSuccess;

    LogoutCallback(VoidCallback onSuccess, VoidCallback onError) {
        this.onSuccess = onSuccess;
        this.onError = onError;
    }

    @Override
    public final void call(Object obj) {
        BaseResponse logoutResponse = (BaseResponse) obj;
        // This dereferences the response directly, so a null emission ends up as an RxJava error
        // rather than reaching either callback here.
        if (logoutResponse.isResponseSuccess()) {
            CallbackUtils.invokeCallback(onSuccess);
        } else {
            CallbackUtils.invokeCallback(onError);
        }
    }
}
