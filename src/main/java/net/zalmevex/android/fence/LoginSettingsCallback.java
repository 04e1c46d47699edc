/*
 * First flatMap step of the login chain. It checks the raw login response, saves the returned auth
 * token, and compares the stored settings with the current device state. When they differ, it
 * returns the API call that uploads fresh settings. Otherwise it returns an already completed
 * Single with an empty response, so the next step, LoginUserAccountCallback, always receives a
 * value.
 */
package net.zalmevex.android.fence;

import android.text.TextUtils;

import java.util.Locale;
import java.util.TimeZone;

import net.zalmevex.android.FamilonetApplication;
import net.zalmevex.android.api.FamilonetExceptionFactory;
import net.zalmevex.android.model.SettingsModel;
import net.zalmevex.android.model.responses.AbstractResponseObject;
import net.zalmevex.android.model.responses.LoginResponse;
import net.zalmevex.android.persistance.FamilonetPreferences;
import net.zalmevex.android.util.common.LanguageUtils;

import retrofit2.Response;

import rx.Single;
import rx.functions.Func1;

final class LoginSettingsCallback implements Func1 {
    private final String userId;
    private final UserService service;

    LoginSettingsCallback(UserService service, String userId) {
        this.service = service;
        this.userId = userId;
    }

    @Override
    public final Object call(Object obj) {
        Single updateSettingsSingle;
        Response<LoginResponse> loginResponse = (Response) obj;
        // Wrapping the failure in a RuntimeException lets it leave call; RxJava turns it into an
        // error that skips the later steps and reaches LoginErrorCallback.
        if (loginResponse.body() == null || !((LoginResponse) loginResponse.body()).isResponseSuccess()) {
            throw new RuntimeException(FamilonetExceptionFactory.create(loginResponse.code(), loginResponse.message()));
        }
        // The token is saved as soon as the login succeeds, before the settings request is built,
        // so it stays stored even if the later steps fail.
        FamilonetPreferences.setAuthToken(service.application, ((LoginResponse) loginResponse.body()).getAuthToken());
        SettingsModel settingsModel = service.dataStore.getSettingsModel();
        // Settings are only sent again when the stored ones differ from the current device state
        boolean requiresUpdate = settingsModel == null || !TextUtils.equals("335", settingsModel.getAppVersion()) || !TextUtils.equals(FamilonetApplication.getSdkVersion(), settingsModel.getOsVersion()) || !TextUtils.equals(Locale.getDefault().getCountry(), settingsModel.getRegion()) || !TextUtils.equals(LanguageUtils.getNormalizedLanguage(), settingsModel.getLang()) || !TextUtils.equals(TimeZone.getDefault().getID(), settingsModel.getTz());
        if (requiresUpdate) {
            // The new model carries only the five device fields that were compared, with the same
            // values the check used.
            SettingsModel updatedSettings = new SettingsModel();
            updatedSettings.setAppVersion("335");
            updatedSettings.setOsVersion(FamilonetApplication.getSdkVersion());
            updatedSettings.setRegion(Locale.getDefault().getCountry());
            updatedSettings.setLang(LanguageUtils.getNormalizedLanguage());
            updatedSettings.setTz(TimeZone.getDefault().getID());
            // Returning the API Single makes flatMap wait for the upload, and its response becomes
            // the next step's input.
            updateSettingsSingle = service.api.updateSettings(userId, updatedSettings);
            return updateSettingsSingle;
        }
        // An empty response keeps the chain going without a network call when nothing changed.
        updateSettingsSingle = Single.just(new AbstractResponseObject());
        return updateSettingsSingle;
    }
}
