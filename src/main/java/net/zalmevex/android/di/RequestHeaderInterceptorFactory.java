/*
 * Supplies RequestHeaderInterceptor instances to the injector. The static create method stores the
 * module and four providers, and each get() pulls a value from every provider and builds a new
 * interceptor from them. Nothing is cached here, so repeated get() calls return distinct
 * interceptors that share whatever the providers themselves share.
 */
package net.zalmevex.android.di;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import net.zalmevex.android.FamilonetApplication;
import net.zalmevex.android.d.ErrorReporter;
import net.zalmevex.android.data.TimeSource;
import net.zalmevex.android.persistance.DataStore;

import okhttp3.Interceptor;

/**
 * A {@link Factory} for generating {@link Interceptor}s.
 */
public final class RequestHeaderInterceptorFactory implements Factory<Interceptor> {
    private final ResponseChecker module;
    private final Provider<FamilonetApplication> applicationProvider;
    private final Provider<DataStore> dataStoreProvider;
    private final Provider<TimeSource> clockProvider;
    private final Provider<ErrorReporter> requestIdHolderProvider;

    private RequestHeaderInterceptorFactory(
            ResponseChecker module,
            Provider<FamilonetApplication> applicationProvider,
            Provider<DataStore> dataStoreProvider,
            Provider<TimeSource> clockProvider,
            Provider<ErrorReporter> requestIdHolderProvider) {
        // These assertions only run when the JVM has assertions enabled, so in normal runs a null
        // argument is stored as is.
        assert module != null;
        this.module = module;
        assert applicationProvider != null;
        this.applicationProvider = applicationProvider;
        assert dataStoreProvider != null;
        this.dataStoreProvider = dataStoreProvider;
        assert clockProvider != null;
        this.clockProvider = clockProvider;
        assert requestIdHolderProvider != null;
        this.requestIdHolderProvider = requestIdHolderProvider;
    }

    @Override
    public final Interceptor get() {
        // checkNotNull throws with the given message if create returns null; create always
        // constructs a new object, so this check never trips here.
        return Preconditions.checkNotNull(
                RequestHeaderInterceptor.create(applicationProvider.get(),
                        dataStoreProvider.get(),
                        clockProvider.get(),
                        requestIdHolderProvider.get()),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    /**
     * This is the only way to build the factory, because the constructor is private; it adds no
     * validation beyond the constructor's assertions.
     */
    public static Factory<Interceptor> create(
            ResponseChecker module,
            Provider<FamilonetApplication> applicationProvider,
            Provider<DataStore> dataStoreProvider,
            Provider<TimeSource> clockProvider,
            Provider<ErrorReporter> requestIdHolderProvider) {
        return new RequestHeaderInterceptorFactory(module,
                applicationProvider,
                dataStoreProvider,
                clockProvider,
                requestIdHolderProvider);
    }
}
