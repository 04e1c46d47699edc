/*
 * Final success handler of the login chain. It turns the account response into the caller's
 * success or error callback and always clears the authenticating flag afterwards. A fresh account
 * is copied into the error reporter and the data store, while the placeholder from
 * LoginUserAccountCallback counts as success without storing anything.
 */
package net.zalmevex.android.fence;

import net.zalmevex.android.api.FamilonetException;
import net.zalmevex.android.callbacks.ValueCallback;
import net.zalmevex.android.callbacks.VoidCallback;
import net.zalmevex.android.model.UserModel;
import net.zalmevex.android.model.responses.AbstractResponseObject;
import net.zalmevex.android.persistance.FamilonetPreferences;
import net.zalmevex.android.util.CallbackUtils;

import rx.functions.Action1;

final class LoginResultCallback implements Action1 {
    private final VoidCallback onSuccess;
    private final ValueCallback onError;
    private final UserService service;

    LoginResultCallback(UserService service, VoidCallback onSuccess, ValueCallback onError) {
        this.service = service;
        this.onSuccess = onSuccess;
        this.onError = onError;
    }

    @Override
    public final void call(Object obj) {
        AbstractResponseObject<UserModel> responseUserAccount = (AbstractResponseObject) obj;
        if (responseUserAccount == null || !responseUserAccount.isResponseSuccess()) {
            // The status "no update needed" is set only by LoginUserAccountCallback when a user is
            // already stored, so that case reports success and keeps the stored user.
            if (responseUserAccount == null || !"no update needed".equals(responseUserAccount.getStatus())) {
                CallbackUtils.invokeValueCallback(onError, new FamilonetException(responseUserAccount.getStatus()));
            } else {
                CallbackUtils.invokeCallback(onSuccess);
            }
        } else {
            UserModel user = responseUserAccount.getModel();
            // The reporter's identifier is set from the model's name and its user name from the
            // email.
            service.userInfo.setUserIdentifier(user.getName());
            service.userInfo.setUserName(user.getEmail());
            service.dataStore.storeModel(user);
            CallbackUtils.invokeCallback(onSuccess);
        }
        // This runs after either branch, so the authenticating flag set in updateSettings is
        // cleared on success and on reported failure alike.
        FamilonetPreferences.resetAuthenticating(service.application);
    }
}
