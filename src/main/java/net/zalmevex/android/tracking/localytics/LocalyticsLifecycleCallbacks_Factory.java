/*
 * Dagger factory that creates a new LocalyticsLifecycleCallbacks on each get() and runs it through
 * a members injector before returning it. The application and config providers are resolved on
 * every call, so whether those objects are shared is decided by the providers, not here. Only the
 * static create method can build the factory.
 */
package net.zalmevex.android.tracking.localytics;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

import net.zalmevex.android.FamilonetApplication;
import net.zalmevex.android.d.AppConfig;

public final class LocalyticsLifecycleCallbacks_Factory implements Factory<LocalyticsLifecycleCallbacks> {
    private final MembersInjector<LocalyticsLifecycleCallbacks> localyticsLifecycleCallbacksMembersInjector;
    private final Provider<FamilonetApplication> applicationProvider;
    private final Provider<AppConfig> appConfigProvider;

    @Override
    public final LocalyticsLifecycleCallbacks get() {
        // injectMembers applies the members injector to the freshly built instance and returns
        // that same instance, so any field or method injection happens after the constructor has
        // run.
        return MembersInjectors.injectMembers(localyticsLifecycleCallbacksMembersInjector,
                new LocalyticsLifecycleCallbacks(applicationProvider.get(), appConfigProvider.get()));
    }

    private LocalyticsLifecycleCallbacks_Factory(final MembersInjector<LocalyticsLifecycleCallbacks> localyticsLifecycleCallbacksMembersInjector,
                                                 final Provider<FamilonetApplication> applicationProvider,
                                                 final Provider<AppConfig> appConfigProvider) {
        // These asserts reject null arguments only when assertions are enabled; without them a
        // null is accepted here and fails later in get().
        assert localyticsLifecycleCallbacksMembersInjector != null;
        this.localyticsLifecycleCallbacksMembersInjector = localyticsLifecycleCallbacksMembersInjector;
        assert applicationProvider != null;
        this.applicationProvider = applicationProvider;
        assert appConfigProvider != null;
        this.appConfigProvider = appConfigProvider;
    }

    public static Factory<LocalyticsLifecycleCallbacks> create(final MembersInjector<LocalyticsLifecycleCallbacks> localyticsLifecycleCallbacksMembersInjector,
                                                               final Provider<FamilonetApplication> applicationProvider,
                                                               final Provider<AppConfig> appConfigProvider) {
        return new LocalyticsLifecycleCallbacks_Factory(localyticsLifecycleCallbacksMembersInjector, applicationProvider, appConfigProvider);
    }
}
