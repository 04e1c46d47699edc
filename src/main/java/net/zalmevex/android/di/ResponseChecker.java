/*
 * Injection module that contributes two OkHttp interceptors, ResponseInterceptor and
 * RequestHeaderInterceptor, to one set of Interceptor. Each method just passes its injected
 * arguments to the matching static create.
 */
package net.zalmevex.android.di;

import com.fasterxml.jackson.databind.ObjectMapper;

import dagger.Module;
import dagger.Provides;
import dagger.multibindings.IntoSet;

import net.zalmevex.android.FamilonetApplication;
import net.zalmevex.android.d.ErrorReporter;
import net.zalmevex.android.data.TimeSource;
import net.zalmevex.android.persistance.DataStore;

import okhttp3.Interceptor;

@Module
public final class ResponseChecker {
    @Provides
    @IntoSet
    Interceptor responseInterceptor(FamilonetApplication application, ObjectMapper mapper) {
        return ResponseInterceptor.create(application, mapper);
    }

    @Provides
    @IntoSet
    Interceptor requestHeaderInterceptor(FamilonetApplication application, DataStore dataStore, TimeSource clock, ErrorReporter requestIdHolder) {
        return RequestHeaderInterceptor.create(application, dataStore, clock, requestIdHolder);
    }
}
