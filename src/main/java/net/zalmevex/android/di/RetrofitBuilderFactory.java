/*
 * Builds a Retrofit.Builder preset with the injected OkHttp client, an RxJava call adapter and a
 * Jackson converter, and leaves the base URL and the final build to the caller. Its three
 * providers are read on every get, so each call returns a new builder.
 */
package net.zalmevex.android.di;

import com.fasterxml.jackson.databind.ObjectMapper;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import okhttp3.OkHttpClient;

import net.zalmevex.android.d.AppConfig;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.jackson.JacksonConverterFactory;

public final class RetrofitBuilderFactory implements Factory {
    private final NetworkModule module;
    private final Provider<OkHttpClient> okHttpClientProvider;
    private final Provider<ObjectMapper> objectMapperProvider;
    private final Provider<AppConfig> configProvider;

    @Override
    public final Object get() {
        OkHttpClient client = this.okHttpClientProvider.get();
        ObjectMapper mapper = this.objectMapperProvider.get();
        AppConfig config = this.configProvider.get();
        // validateEagerly(true) makes Retrofit check every method of a service interface when
        // create is called instead of on first use, so beta builds report bad API declarations
        // early, while other builds defer the check.
        return (Retrofit.Builder) Preconditions.checkNotNull(new Retrofit.Builder().client(client).addCallAdapterFactory(RxJavaCallAdapterFactory.create()).addConverterFactory(JacksonConverterFactory.create(mapper)).validateEagerly(config.isBeta()), "Cannot return null from a non-@Nullable @Provides method");
    }

    private RetrofitBuilderFactory(NetworkModule module, Provider<OkHttpClient> okHttpClientProvider, Provider<ObjectMapper> objectMapperProvider, Provider<AppConfig> configProvider) {
        // These asserts run only when assertions are enabled; otherwise a null provider shows up
        // later as a NullPointerException inside get.
        assert module != null;

        this.module = module;
        assert okHttpClientProvider != null;

        this.okHttpClientProvider = okHttpClientProvider;
        assert objectMapperProvider != null;

        this.objectMapperProvider = objectMapperProvider;
        assert configProvider != null;

        this.configProvider = configProvider;
    }

    public static Factory<Retrofit.Builder> create(NetworkModule module, Provider<OkHttpClient> okHttpClientProvider, Provider<ObjectMapper> objectMapperProvider, Provider<AppConfig> configProvider) {
        return new RetrofitBuilderFactory(module, okHttpClientProvider, objectMapperProvider, configProvider);
    }
}
