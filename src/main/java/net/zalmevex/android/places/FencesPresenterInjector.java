/*
 * Dagger members injector that gives FencesFragment a lazily resolved ZoneRepository in its
 * zoneProvider field and rejects a null target with NullPointerException.
 */
package net.zalmevex.android.places;

import dagger.MembersInjector;
import dagger.internal.DoubleCheck;

import javax.inject.Provider;

import net.zalmevex.android.fence.ZoneRepository;

public final class FencesPresenterInjector implements MembersInjector<FencesFragment> {
    private final Provider<ZoneRepository> provider;

    @Override
    public final void injectMembers(final FencesFragment instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        } else {
            // The repository is taken from the provider on the first get() and the same instance
            // is reused afterwards.
            instance.zoneProvider = DoubleCheck.lazy(provider);
        }
    }

    private FencesPresenterInjector(final Provider<ZoneRepository> provider) {
        assert provider != null;
        this.provider = provider;
    }

    public static MembersInjector<FencesFragment> create(final Provider<ZoneRepository> zoneProvider) {
        return new FencesPresenterInjector(zoneProvider);
    }
}
