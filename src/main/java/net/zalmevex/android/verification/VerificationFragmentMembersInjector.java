/*
 * Injects VerificationFragment's authentication service and settings repository from the two
 * providers given to create. injectMembers fetches from both providers on each call and writes the
 * fields directly, so it must run before the fragment uses either field.
 */
package net.zalmevex.android.verification;

import dagger.MembersInjector;

import javax.inject.Provider;

import net.zalmevex.android.fence.AuthenticationService;
import net.zalmevex.android.fence.SettingsRepository;

public final class VerificationFragmentMembersInjector implements MembersInjector<VerificationFragment> {
    private final Provider<AuthenticationService> authenticationServiceProvider;
    private final Provider<SettingsRepository> settingsRepositoryProvider;

    @Override
    public final void injectMembers(VerificationFragment instance) {
        // Injecting into null is rejected up front, before either provider is queried.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        } else {
            instance.authRepository = this.authenticationServiceProvider.get();
            instance.accountRepository = this.settingsRepositoryProvider.get();
        }
    }

    private VerificationFragmentMembersInjector(Provider<AuthenticationService> authenticationServiceProvider, Provider<SettingsRepository> settingsRepositoryProvider) {
        // Enforced only with assertions enabled; otherwise a null provider fails on the first
        // injectMembers call.
        assert authenticationServiceProvider != null;
        this.authenticationServiceProvider = authenticationServiceProvider;
        assert settingsRepositoryProvider != null;
        this.settingsRepositoryProvider = settingsRepositoryProvider;
    }

    public static MembersInjector<VerificationFragment> create(Provider<AuthenticationService> authenticationServiceProvider, Provider<SettingsRepository> settingsRepositoryProvider) {
        return new VerificationFragmentMembersInjector(authenticationServiceProvider, settingsRepositoryProvider);
    }
}
