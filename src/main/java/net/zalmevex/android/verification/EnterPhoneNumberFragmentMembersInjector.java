/*
 * Fills an EnterPhoneNumberFragment's injectable fields from two providers, one for the
 * authentication service and one for the app config. create builds the injector once. Each
 * injectMembers call asks both providers again, so whether a fragment gets a shared or a fresh
 * object depends on the providers.
 */
package net.zalmevex.android.verification;

import dagger.MembersInjector;

import javax.inject.Provider;

import net.zalmevex.android.d.AppConfig;
import net.zalmevex.android.fence.AuthenticationService;

public final class EnterPhoneNumberFragmentMembersInjector implements MembersInjector<EnterPhoneNumberFragment> {
    private final Provider<AuthenticationService> authenticationServiceProvider;
    private final Provider<AppConfig> appConfigProvider;

    @Override
    public final void injectMembers(EnterPhoneNumberFragment instance) {
        // A null fragment fails fast with an exception rather than silently skipping injection.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        } else {
            instance.verificationApi = this.authenticationServiceProvider.get();
            instance.reverseVerificationConfig = this.appConfigProvider.get();
        }
    }

    private EnterPhoneNumberFragmentMembersInjector(Provider<AuthenticationService> authenticationServiceProvider,
                                                    Provider<AppConfig> appConfigProvider) {
        // These checks run only when assertions are enabled; otherwise a null provider surfaces
        // later as a NullPointerException inside injectMembers.
        assert authenticationServiceProvider != null;
        this.authenticationServiceProvider = authenticationServiceProvider;
        assert appConfigProvider != null;
        this.appConfigProvider = appConfigProvider;
    }

    public static MembersInjector<EnterPhoneNumberFragment> create(Provider<AuthenticationService> authenticationServiceProvider,
                                                       Provider<AppConfig> appConfigProvider) {
        return new EnterPhoneNumberFragmentMembersInjector(authenticationServiceProvider, appConfigProvider);
    }
}
