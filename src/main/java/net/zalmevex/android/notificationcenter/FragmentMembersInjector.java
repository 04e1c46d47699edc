/*
 * Fills the fragment's injected event repository from a Dagger provider, refusing a null fragment.
 */
package net.zalmevex.android.notificationcenter;

import dagger.MembersInjector;

import javax.inject.Provider;

import net.zalmevex.android.data.CircleDataSource;

public final class FragmentMembersInjector implements MembersInjector<NotificationcenterFragment> {
    private final Provider<CircleDataSource> provider;

    @Override public final void injectMembers(NotificationcenterFragment f) {
        if (f == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        } else {
            // The provider is asked again on each injection, so each call receives whatever
            // instance it supplies at that moment.
            f.eventRepository = provider.get();
        }
    }


    private FragmentMembersInjector(Provider<CircleDataSource> provider) {
        // This check runs only when assertions are enabled; otherwise a null provider fails later,
        // at the first injection.
        assert provider != null;
        this.provider = provider;
    }

    public static MembersInjector<NotificationcenterFragment> create(Provider<CircleDataSource> repo) {
        return new FragmentMembersInjector(repo);
    }
}
