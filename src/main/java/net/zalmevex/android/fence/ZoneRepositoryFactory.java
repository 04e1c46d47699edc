/*
 * Dagger factory that constructs ZoneRepositoryImpl from a provided api. The constructor is
 * private, so create() is the entry point, and the assert on the provider runs only with JVM
 * assertions enabled.
 */
package net.zalmevex.android.fence;

import javax.inject.Provider;

import dagger.internal.Factory;

import net.zalmevex.android.network.RetroApiInterface;

/**
 * Dagger factory. Every get() creates a new ZoneRepositoryImpl.
 */
public final class ZoneRepositoryFactory implements Factory<ZoneRepositoryImpl> {
    private final Provider<RetroApiInterface> apiProvider;

    private ZoneRepositoryFactory(Provider<RetroApiInterface> apiProvider) {
        assert apiProvider != null;
        this.apiProvider = apiProvider;
    }

    @Override
    public ZoneRepositoryImpl get() {
        return new ZoneRepositoryImpl(apiProvider.get());
    }

    public static Factory<ZoneRepositoryImpl> create(Provider<RetroApiInterface> apiProvider) {
        return new ZoneRepositoryFactory(apiProvider);
    }
}
