/*
 * Second flatMap step of the login chain. It stores the settings response when that response
 * reports success, then decides whether the user account has to be fetched. A stored current user
 * leads to a placeholder response marked "no update needed", which LoginResultCallback treats as
 * success.
 */
package net.zalmevex.android.fence;

import net.zalmevex.android.model.SettingsModel;
import net.zalmevex.android.model.UserModel;
import net.zalmevex.android.model.responses.AbstractResponseObject;
import net.zalmevex.android.util.common.AccountUtils;

import rx.Single;
import rx.functions.Func1;

final class LoginUserAccountCallback implements Func1 {
    private final String userId;
    private final UserService service;

    LoginUserAccountCallback(UserService service, String userId) {
        this.service = service;
        this.userId = userId;
    }

    @Override
    public final Object call(Object obj) {
        Single userAccountSingle;
        AbstractResponseObject<SettingsModel> settings = (AbstractResponseObject) obj;
        // The empty response from LoginSettingsCallback reaches this check too, and it is stored
        // only if it reports success.
        if (settings != null && settings.isResponseSuccess()) {
            service.dataStore.storeModel(settings.getModel());
        }
        UserModel userModel = null;
        // The stored user is looked at only when AccountUtils reports an account, so without one
        // the account is always fetched.
        if (AccountUtils.hasAccount(service.application)) {
            userModel = service.dataStore.getCurrentUser();
        }
        // The account is only fetched when no current user is stored yet
        if (userModel == null) {
            userAccountSingle = service.api.getUserAccount(userId);
        } else {
            AbstractResponseObject<UserModel> mockResponseSuccessObject = new AbstractResponseObject();
            // This exact status string is what LoginResultCallback matches to skip storing a user.
            mockResponseSuccessObject.setStatus("no update needed");
            userAccountSingle = Single.just(mockResponseSuccessObject);
        }
        return userAccountSingle;
    }
}
