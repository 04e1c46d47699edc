/*
 * Dagger members injector for FenceMembersFragment: create() stores the two providers, and
 * injectMembers later fills the fragment's two injected fields from them.
 */
package net.zalmevex.android.places;

import dagger.MembersInjector;
import dagger.internal.DoubleCheck;

import javax.inject.Provider;

import net.zalmevex.android.data.CircleDataSource;
import net.zalmevex.android.fence.ZoneSubscriptionUpdater;

/**
 * Sets both injected fields. apiProvider goes through DoubleCheck.lazy, while the CircleDataSource is
 * taken from its provider at injection time.
 */
public final class FenceMembersFragmentInjector implements MembersInjector<FenceMembersFragment> {
    private final Provider<ZoneSubscriptionUpdater> apiProvider;

    private final Provider<CircleDataSource> circleDataSourceProvider;

    @Override
    public final void injectMembers(final FenceMembersFragment instance) {
        // A null target is rejected before any field is set.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        } else {
            // DoubleCheck.lazy fetches the updater from the provider on the first get() and
            // returns that same instance on later calls.
            instance.apiProvider = DoubleCheck.lazy(apiProvider);
            instance.circleDataSource = circleDataSourceProvider.get();
        }
    }

    private FenceMembersFragmentInjector(final Provider<ZoneSubscriptionUpdater> apiProvider,
            final Provider<CircleDataSource> circleDataSourceProvider) {
        // These asserts run only when JVM assertions are enabled; otherwise null providers are
        // stored as given.
        assert apiProvider != null;
        this.apiProvider = apiProvider;
        assert circleDataSourceProvider != null;
        this.circleDataSourceProvider = circleDataSourceProvider;
    }

    public static MembersInjector<FenceMembersFragment> create(final Provider<ZoneSubscriptionUpdater> apiProvider,
            final Provider<CircleDataSource> circleDataSourceProvider) {
        return new FenceMembersFragmentInjector(apiProvider, circleDataSourceProvider);
    }
}
