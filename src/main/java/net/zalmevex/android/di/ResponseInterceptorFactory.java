/*
 * Supplies ResponseInterceptor instances to the injector. create stores the module and two
 * providers, and each get() asks both providers again and builds a new interceptor, so no instance
 * is reused between calls.
 */
package net.zalmevex.android.di;

import com.fasterxml.jackson.databind.ObjectMapper;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import net.zalmevex.android.FamilonetApplication;

import okhttp3.Interceptor;

/**
 * A {@link Factory} for generating {@link Interceptor}s.
 */
public final class ResponseInterceptorFactory implements Factory<Interceptor> {
    private final ResponseChecker module;
    private final Provider<FamilonetApplication> applicationProvider;
    private final Provider<ObjectMapper> mapperProvider;

    private ResponseInterceptorFactory(ResponseChecker module,
                                       Provider<FamilonetApplication> applicationProvider,
                                       Provider<ObjectMapper> mapperProvider) {
        // Checked only when assertions are enabled in the JVM.
        assert module != null;
        this.module = module;
        assert applicationProvider != null;
        this.applicationProvider = applicationProvider;
        assert mapperProvider != null;
        this.mapperProvider = mapperProvider;
    }

    @Override
    public final Interceptor get() {
        // ResponseInterceptor.create always returns a new object, so the null check and its
        // message cannot fail here; it upholds the non-null contract of the binding.
        return Preconditions.checkNotNull(
                ResponseInterceptor.create(applicationProvider.get(), mapperProvider.get()),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<Interceptor> create(ResponseChecker module,
                                              Provider<FamilonetApplication> applicationProvider,
                                              Provider<ObjectMapper> mapperProvider) {
        return new ResponseInterceptorFactory(module, applicationProvider, mapperProvider);
    }
}
