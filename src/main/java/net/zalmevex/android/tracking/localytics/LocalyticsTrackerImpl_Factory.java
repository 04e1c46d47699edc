/*
 * Dagger factory that builds a new LocalyticsTrackerImpl on each get(). It resolves the
 * application and the lifecycle callbacks immediately but wraps the HTTP client provider in
 * DoubleCheck.lazy. That wrapper defers okHttpClientProvider.get() until the tracker first asks
 * for the client, then caches the result for that tracker. Construction goes only through the
 * static create method.
 */
package net.zalmevex.android.tracking.localytics;

import dagger.internal.DoubleCheck;
import dagger.internal.Factory;

import javax.inject.Provider;

import net.zalmevex.android.FamilonetApplication;

import okhttp3.OkHttpClient;

public final class LocalyticsTrackerImpl_Factory implements Factory<LocalyticsTrackerImpl> {
    private final Provider<FamilonetApplication> applicationProvider;
    private final Provider<OkHttpClient> okHttpClientProvider;
    private final Provider<LocalyticsLifecycleCallbacks> lifecycleCallbacksProvider;

    @Override
    public final LocalyticsTrackerImpl get() {
        // Each get() creates a separate lazy wrapper, so trackers never share a cached client
        // through this factory, although the provider itself may return the same object.
        return new LocalyticsTrackerImpl(applicationProvider.get(), DoubleCheck.lazy(okHttpClientProvider), lifecycleCallbacksProvider.get());
    }

    private LocalyticsTrackerImpl_Factory(final Provider<FamilonetApplication> applicationProvider,
                                          final Provider<OkHttpClient> okHttpClientProvider,
                                          final Provider<LocalyticsLifecycleCallbacks> lifecycleCallbacksProvider) {
        assert applicationProvider != null;
        this.applicationProvider = applicationProvider;
        assert okHttpClientProvider != null;
        this.okHttpClientProvider = okHttpClientProvider;
        assert lifecycleCallbacksProvider != null;
        this.lifecycleCallbacksProvider = lifecycleCallbacksProvider;
    }

    public static Factory<LocalyticsTrackerImpl> create(final Provider<FamilonetApplication> applicationProvider,
                                                        final Provider<OkHttpClient> okHttpClientProvider,
                                                        final Provider<LocalyticsLifecycleCallbacks> lifecycleCallbacksProvider) {
        return new LocalyticsTrackerImpl_Factory(applicationProvider, okHttpClientProvider, lifecycleCallbacksProvider);
    }
}
