/*
 * Supplies IWebSocket objects to Dagger from a module and a Moshi provider. The constructor is
 * private, so instances come only from create.
 */
package net.zalmevex.android.service.websocket;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Builds a new DefaultWebSocket on every get(), using the Moshi instance from moshiProvider.
 */
public final class WebSocketProviderFactory implements Factory<IWebSocket> {
    private final WebSocketService.ServiceModule module;
    private final Provider<com.squareup.moshi.Moshi> moshiProvider;

    private WebSocketProviderFactory(WebSocketService.ServiceModule module, Provider<com.squareup.moshi.Moshi> moshiProvider) {

        assert module != null;
        this.module = module;
        assert moshiProvider != null;
        this.moshiProvider = moshiProvider;
    }

    public static Factory<IWebSocket> create(WebSocketService.ServiceModule module, Provider<com.squareup.moshi.Moshi> moshiProvider) {
        return new WebSocketProviderFactory(module, moshiProvider);
    }

    @Override
    public IWebSocket get() {
        com.squareup.moshi.Moshi moshi = this.moshiProvider.get();
        // checkNotNull can never trip here, because a constructor call never yields null; the
        // message only states the Provides contract.
        return Preconditions.checkNotNull(new DefaultWebSocket(moshi), "Cannot return null from a non-@Nullable @Provides method");
    }
}
