/*
 * Serializes logins of a Familonet client and, after each login, sends the device's app version,
 * OS version, region, language and time zone to the server when they differ from the stored
 * settings. AuthenticationBundle captures the login parameters once, and authenticate passes them
 * to familonet.authenticate. It then compares them with the SettingsModel held by DataStore and
 * stores whatever updateSettings returns. Any FamilonetException along the way clears the client's
 * tokens before it is rethrown.
 */
package net.zalmevex.android.api;

import android.text.TextUtils;

import java.util.Locale;
import java.util.TimeZone;

import net.zalmevex.android.FamilonetApplication;
import net.zalmevex.android.model.SettingsModel;
import net.zalmevex.android.persistance.DataStore;
import net.zalmevex.android.util.common.LanguageUtils;

public class FamilonetAuthenticationHelper {

    /**
     * Static monitor, so concurrent calls to authenticate run one at a time across all callers.
     */
    private static final Object lock = new Object();

    public static void authenticate(AuthenticationBundle bundle, Familonet familonet) throws FamilonetException {
        authenticate(bundle, familonet, false);
    }

    public static void authenticate(AuthenticationBundle bundle, Familonet familonet, boolean withSettingsUpdate) throws FamilonetException {
        synchronized (lock) {
            // The authenticated check is made inside the lock, and the whole body is skipped when
            // already authenticated, unless withSettingsUpdate forces a new login and settings
            // check.
            if (withSettingsUpdate || !familonet.authenticated()) {
                try {
                    familonet.authenticate(bundle.deviceID, bundle.autoLogin, bundle.os, bundle.os_version, bundle.app_version);

                    FamilonetApplication app = FamilonetApplication.from(familonet.getContext());
                    SettingsModel model = DataStore.from(app).getSettingsModel();

                    // A missing stored model, or a change in any one of the five values, triggers
                    // an update; for example, after the device time zone changes, getTz no longer
                    // matches and the settings are sent again.
                    if (model == null
                            || !TextUtils.equals(bundle.app_version, model.getAppVersion())
                            || !TextUtils.equals(bundle.os_version, model.getOsVersion())
                            || !TextUtils.equals(Locale.getDefault().getCountry(), model.getRegion())
                            || !TextUtils.equals(LanguageUtils.getNormalizedLanguage(), model.getLang())
                            || !TextUtils.equals(TimeZone.getDefault().getID(), model.getTz())) {

                        // A fresh model is built rather than editing the stored one, so only these
                        // five fields are set on what is sent.
                        model = new SettingsModel();
                        model.setAppVersion(bundle.app_version);
                        model.setOsVersion(bundle.os_version);
                        model.setRegion(Locale.getDefault().getCountry());
                        model.setLang(LanguageUtils.getNormalizedLanguage());
                        model.setTz(TimeZone.getDefault().getID());

                        // The server's reply replaces the local model, so the persisted settings
                        // are the server's version, not the one built above.
                        model = familonet.updateSettings(model);
                        DataStore.from(app).storeModel(model);
                    }
                } catch (FamilonetException e) {
                    // Tokens are cleared on any failure, including a failed settings update that
                    // follows a successful login.
                    familonet.resetAuthenticationTokens();
                    throw e;
                }
            }
        }
    }

    /**
     * Immutable set of login parameters; os is fixed to "android" and app_version to "335", and
     * that same version string is what the settings comparison checks against.
     */
    public static class AuthenticationBundle {

        private final String os;
        private final String os_version;
        private final String app_version;
        private final String deviceID;
        private final boolean autoLogin;

        public AuthenticationBundle(FamilonetApplication application, boolean autoLogin) {
            this.os = "android";
            this.os_version = FamilonetApplication.getSdkVersion();
            this.app_version = "335";
            this.deviceID = application.getAndroidId();
            this.autoLogin = autoLogin;
        }

        public static AuthenticationBundle build(FamilonetApplication familonetApplication, boolean autoLogin) {
            return new AuthenticationBundle(familonetApplication, autoLogin);
        }

        public static AuthenticationBundle build(FamilonetApplication familonetApplication) {
            // Defaults autoLogin to true.
            return new AuthenticationBundle(familonetApplication, true);
        }
    }

}
