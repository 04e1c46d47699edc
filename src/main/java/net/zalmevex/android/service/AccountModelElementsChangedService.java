/*
 * Reports device-dependent account settings to the API when they drift from the stored copy.
 * onHandleIntent compares the stored SettingsModel with the hard-coded app version "335", the SDK
 * version, the default locale's country, the normalized language and the default time zone ID. If
 * any of them differs, it sends a new model holding all five current values and stores the
 * server's reply through DataStore.
 */
package net.zalmevex.android.service;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;

import java.util.Locale;
import java.util.TimeZone;

import net.zalmevex.android.FamilonetApplication;
import net.zalmevex.android.api.Familonet;
import net.zalmevex.android.api.FamilonetException;
import net.zalmevex.android.model.SettingsModel;
import net.zalmevex.android.persistance.DataStore;
import net.zalmevex.android.util.common.LanguageUtils;
import timber.log.Timber;

/**
 * android changes language, timezone etc and this service is used to report the changes
 * to the api.
 */
public class AccountModelElementsChangedService extends IntentService {

    public AccountModelElementsChangedService() {
        super("AccountModelElementsChangedService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Familonet familonet = FamilonetApplication.from(this).familonet;
        DataStore dataStore = DataStore.from(this);
        SettingsModel settingsModel = dataStore.getSettingsModel();
        // Any single mismatch is enough. For example, a changed time zone alone still resends all
        // five fields, because the outgoing model is built from scratch.
        boolean update = (!TextUtils.equals("335", settingsModel.getAppVersion()));

        update |= (!TextUtils.equals(FamilonetApplication.getSdkVersion(), settingsModel.getOsVersion()));
        update |= (!TextUtils.equals(Locale.getDefault().getCountry(), settingsModel.getRegion()));
        update |= (!TextUtils.equals(LanguageUtils.getNormalizedLanguage(), settingsModel.getLang()));
        update |= (!TextUtils.equals(TimeZone.getDefault().getID(), settingsModel.getTz()));
        if (update) {
            SettingsModel changedSettingsModel = null;
            try {
                changedSettingsModel = new SettingsModel();
                changedSettingsModel.setAppVersion("335");
                changedSettingsModel.setOsVersion(FamilonetApplication.getSdkVersion());
                changedSettingsModel.setRegion(Locale.getDefault().getCountry());
                changedSettingsModel.setLang(LanguageUtils.getNormalizedLanguage());
                changedSettingsModel.setTz(TimeZone.getDefault().getID());
                // The stored model is replaced by what the server returns, not by the local values
                // that were sent, so the next run compares against the returned model.
                settingsModel = familonet.updateSettings(changedSettingsModel);
                dataStore.storeModel(settingsModel);
            } catch (FamilonetException.AuthException e) {
                try {
                    settingsModel = familonet.updateSettings(changedSettingsModel);
                } catch (FamilonetException e1) {
                    Timber.w(e1, e1.getMessage());
                }
                dataStore.storeModel(settingsModel);
            } catch (FamilonetException e) {
                Timber.w(e, e.getMessage());
            }
        }
    }
}
