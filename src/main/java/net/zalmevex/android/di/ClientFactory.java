/*
 * Dagger factory for a plain OkHttpClient that lacks the request interceptors NetworkClientFactory
 * adds. Each get builds a new client with 30-second connect, read and write timeouts. It attaches
 * the logging interceptor only when the config reports a beta build. Both the interceptor and the
 * config are fetched from their providers before the client is built.
 */
package net.zalmevex.android.di;

import java.util.concurrent.TimeUnit;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import net.zalmevex.android.d.AppConfig;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

public final class ClientFactory implements Factory<OkHttpClient> {
  private final ResponseChecker module;

  private final Provider<HttpLoggingInterceptor> loggingInterceptorProvider;

  private final Provider<AppConfig> settingsProvider;

  private ClientFactory(
      ResponseChecker module,
      Provider<HttpLoggingInterceptor> loggingInterceptorProvider,
      Provider<AppConfig> settingsProvider) {
    assert module != null;
    this.module = module;
    assert loggingInterceptorProvider != null;
    this.loggingInterceptorProvider = loggingInterceptorProvider;
    assert settingsProvider != null;
    this.settingsProvider = settingsProvider;
  }

  @Override
  public OkHttpClient get() {
    HttpLoggingInterceptor loggingInterceptor = loggingInterceptorProvider.get();
    // Both providers are queried on every get, even when the beta flag later leaves the
    // interceptor out.
    AppConfig settings = settingsProvider.get();


            OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder();
            // Connect, read and write each get their own 30-second limit.
            okHttpClientBuilder.connectTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS);
            // Outside beta the client gets no interceptor at all. In beta, the interceptor added
            // is whichever one the provider supplied.
            if (settings.isBeta()) {
              okHttpClientBuilder.addInterceptor(loggingInterceptor);
            }
    OkHttpClient okHttpClient = okHttpClientBuilder.build();
    return Preconditions.checkNotNull(
        okHttpClient, "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<OkHttpClient> create(
      ResponseChecker module,
      Provider<HttpLoggingInterceptor> loggingInterceptorProvider,
      Provider<AppConfig> settingsProvider) {
    return new ClientFactory(module, loggingInterceptorProvider, settingsProvider);
  }
}
