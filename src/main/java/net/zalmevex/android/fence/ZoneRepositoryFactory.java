package net.zalmevex.android.fence;

import javax.inject.Provider;

import dagger.internal.Factory;

import net.zalmevex.android.network.RetroApiInterface;

/**
 * Dagger factory. Every get() creates a new ZoneRepository2.
 */
public final class ZoneRepositoryFactory implements Factory<ZoneRepository2> {
    private final Provider<RetroApiInterface> apiProvider;

    private ZoneRepositoryFactory(Provider<RetroApiInterface> apiProvider) {
        // Checked only when assertions are enabled.
        assert apiProvider != null;
        this.apiProvider = apiProvider;
    }

    @Override
    public ZoneRepository2 get() {
        return new ZoneRepository2(apiProvider.get());
    }

    public static Factory<ZoneRepository2> create(Provider<RetroApiInterface> apiProvider) {
        return new ZoneRepositoryFactory(apiProvider);
    }
}
