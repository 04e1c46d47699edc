/*
 * Account and session operations behind the SettingsRepository interface. Synchronous calls such
 * as getSettings and filterSubscriptions block and fall back to null or an empty set on failure.
 * Login, logout and account updates are RxJava chains run on the IO scheduler, whose steps are the
 * small callback classes in this package. Those classes read the package-private fields directly,
 * so this service owns the shared application, API, reporter and data store they use.
 */
package net.zalmevex.android.fence;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import javax.inject.Inject;

import net.zalmevex.android.FamilonetApplication;
import net.zalmevex.android.api.FamilonetException;
import net.zalmevex.android.callbacks.ValueCallback;
import net.zalmevex.android.callbacks.VoidCallback;
import net.zalmevex.android.d.AppConfig;
import net.zalmevex.android.d.ErrorReporter;
import net.zalmevex.android.model.AuthenticationModel;
import net.zalmevex.android.model.SettingsModel;
import net.zalmevex.android.model.UserModel;
import net.zalmevex.android.model.requests.ContactsRequest;
import net.zalmevex.android.model.requests.LoginRequest;
import net.zalmevex.android.model.responses.AbstractResponseObject;
import net.zalmevex.android.model.responses.ContactsResponse;
import net.zalmevex.android.network.RetroApiInterface;
import net.zalmevex.android.persistance.DataStore;
import net.zalmevex.android.persistance.FamilonetPreferences;
import net.zalmevex.android.util.CallbackUtils;
import net.zalmevex.android.util.common.AccountUtils;

import retrofit2.Response;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import timber.log.Timber;

public final class UserService implements SettingsRepository {
    /**
     * Package-private so that the login and update callbacks can reach these without accessors.
     */
    final FamilonetApplication application;
    final RetroApiInterface api;
    final ErrorReporter userInfo;
    final DataStore dataStore;
    private final AppConfig settingsStore;

    @Inject
    public UserService(RetroApiInterface api, FamilonetApplication familonetApplication, DataStore dataStore, AppConfig settingsStore, ErrorReporter userInfo) {
        this.application = familonetApplication;
        this.api = api;
        this.userInfo = userInfo;
        this.dataStore = dataStore;
        this.settingsStore = settingsStore;
    }

    @Override
    public SettingsModel getSettings(String userId) {
        try {
            // execute blocks the calling thread until the reply arrives.
            Response<AbstractResponseObject<SettingsModel>> response = this.api.getUserSettings(userId).execute();
            // Null is returned when the HTTP call fails, the body reports failure, or an
            // IOException occurs, so callers cannot tell these cases apart.
            if (response.isSuccessful() && response.body().isResponseSuccess()) {
                return (SettingsModel) response.body().getModel();
            }
        } catch (IOException e) {
            Timber.w(e, e.getMessage());
        }
        return null;
    }

    @Override
    public void leaveCircle(UserModel model, VoidCallback onSuccess, ValueCallback<FamilonetException> onError) {
        try {
            // doOnSuccess stores the returned model on the IO thread, and only then does observeOn
            // move the result to the main thread for the callbacks.
            this.api.updateUserAccount(this.application.familonet.getUserId(), model).subscribeOn(Schedulers.io()).doOnSuccess(new UpdateSettingsCallback(this)).observeOn(AndroidSchedulers.mainThread()).subscribe(new UpdateUserSuccessCallback(onSuccess, onError), new UpdateUserErrorCallback(onError));
        } catch (FamilonetException.NotSet e) {
            Timber.w(e, e.getMessage());
            CallbackUtils.invokeValueCallback(onError, new FamilonetException(e));
        }
    }

    @Override
    public void updateSettings(String userId, String authId, boolean autoLogin, VoidCallback onSuccess, ValueCallback<Throwable> onError) {
        Timber.tag("User").w("Logging in autoLogin: %s", Boolean.valueOf(autoLogin));
        // The flag set here is cleared only by LoginResultCallback or LoginErrorCallback at the
        // end of the chain.
        FamilonetPreferences.setAuthenticating(this.application);
        if (authId == null) {
            // Without an explicit authId, the one from the stored authentication model is used,
            // and it stays null when none exists.
            AuthenticationModel authModel = AccountUtils.getAuthenticationModel(this.application.getApplicationContext());
            authId = authModel != null ? authModel.getAuthId() : null;
        }
        LoginRequest loginRequestObject = new LoginRequest(userId, authId, this.application.getAndroidId(), 335, autoLogin, Integer.parseInt(FamilonetApplication.getSdkVersion()));
        // retry(3) resubscribes only to the login call, up to three extra attempts, before the
        // settings and account steps run. Because observeOn uses the IO scheduler, the caller's
        // callbacks run on a background thread, unlike the logout and update chains.
        this.api.login(loginRequestObject).retry(3).subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).flatMap(new LoginSettingsCallback(this, userId)).flatMap(new LoginUserAccountCallback(this, userId)).subscribe(new LoginResultCallback(this, onSuccess, onError), new LoginErrorCallback(this, onError));
    }

    @Override
    public void deleteSession(VoidCallback successCallback, VoidCallback errorCallback) {
        // Reporter identity is cleared before the logout request is sent, so it is gone even if
        // the logout fails.
        this.userInfo.logMessage(this.dataStore.getUniqueUserIdentifier());
        this.userInfo.setUserName(null);
        this.userInfo.setUserIdentifier(null);
        // Both outcomes are delivered on the main thread through LogoutCallback or
        // LogoutErrorCallback.
        this.api.logout(this.application.getAndroidId()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new LogoutCallback(successCallback, errorCallback), new LogoutErrorCallback(errorCallback));
    }

    @Override
    public Set<String> filterSubscriptions(Set<String> hashes) {
        try {
            ContactsResponse response = (ContactsResponse) this.api.getZalmevexContacts(ContactsRequest.create(hashes)).execute().body();
            if (response.isResponseSuccess()) {
                return response.getMatches();
            }
        } catch (Exception exception) {
            Timber.i(exception, "Hash request occurred some error");
        }
        // An empty set is returned both on failure and when the response reports no success.
        return new HashSet(0);
    }
}
