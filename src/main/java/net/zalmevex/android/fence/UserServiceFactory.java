/*
 * Dagger factory for UserService. The static create method wraps five providers, and each get call
 * asks every provider for a value and passes the values in the UserService constructor order: api,
 * application, data store, settings store, error reporter.
 */
package net.zalmevex.android.fence;

import dagger.internal.Factory;

import javax.inject.Provider;

import net.zalmevex.android.FamilonetApplication;
import net.zalmevex.android.d.AppConfig;
import net.zalmevex.android.d.ErrorReporter;
import net.zalmevex.android.network.RetroApiInterface;
import net.zalmevex.android.persistance.DataStore;

public final class UserServiceFactory implements Factory<UserService> {
    private final Provider<RetroApiInterface> api;
    private final Provider<FamilonetApplication> application;
    private final Provider<DataStore> dataStore;
    private final Provider<AppConfig> settingsStore;
    private final Provider<ErrorReporter> userInfo;

    @Override
    public UserService get() {
        // Argument order must match the UserService constructor, whose parameter order differs
        // from the order the fields are assigned in.
        return new UserService(this.api.get(), this.application.get(), this.dataStore.get(), this.settingsStore.get(), this.userInfo.get());
    }

    private UserServiceFactory(Provider<RetroApiInterface> api, Provider<FamilonetApplication> familonetApplication, Provider<DataStore> dataStore, Provider<AppConfig> settingsStore, Provider<ErrorReporter> userInfo) {
        // These asserts are active only when assertions are enabled, so otherwise a null provider
        // is stored and fails only when get uses it.
        assert api != null;
        this.api = api;
        assert familonetApplication != null;
        this.application = familonetApplication;
        assert dataStore != null;
        this.dataStore = dataStore;
        assert settingsStore != null;
        this.settingsStore = settingsStore;
        assert userInfo != null;
        this.userInfo = userInfo;
    }

    public static Factory<UserService> create(Provider<RetroApiInterface> api, Provider<FamilonetApplication> familonetApplication, Provider<DataStore> dataStore, Provider<AppConfig> settingsStore, Provider<ErrorReporter> userInfo) {
        return new UserServiceFactory(api, familonetApplication, dataStore, settingsStore, userInfo);
    }
}
