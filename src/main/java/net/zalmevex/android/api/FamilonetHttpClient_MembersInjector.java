/*
 * Assigns FamilonetHttpClient's okHttpClient field from a Dagger Provider, taking a client from
 * the provider on each injection. injectMembers rejects a null target, while the static
 * injectOkHttpClient assigns without that check.
 */
package net.zalmevex.android.api;

import dagger.MembersInjector;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class FamilonetHttpClient_MembersInjector implements MembersInjector<FamilonetHttpClient> {
    private final Provider<OkHttpClient> okHttpClientProvider;

    public FamilonetHttpClient_MembersInjector(Provider<OkHttpClient> okHttpClientProvider) {
        // The assert runs only when assertions are enabled; otherwise a null provider fails later,
        // at get().
        assert okHttpClientProvider != null;
        this.okHttpClientProvider = okHttpClientProvider;
    }

    public static MembersInjector<FamilonetHttpClient> create(Provider<OkHttpClient> okHttpClientProvider) {
        return new FamilonetHttpClient_MembersInjector(okHttpClientProvider);
    }

    @Override
    public final void injectMembers(FamilonetHttpClient instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        } else {
            instance.okHttpClient = okHttpClientProvider.get();
        }
    }

    public static void injectOkHttpClient(FamilonetHttpClient instance, Provider<OkHttpClient> okHttpClientProvider) {
        instance.okHttpClient = okHttpClientProvider.get();
    }
}
