/*
 * Dagger factory for the OkHttpClient that carries the app's request interceptors. Each get pulls
 * a logging interceptor, a network interceptor, an application interceptor and the config from
 * four providers, then builds a new client with 30-second timeouts. The application interceptor
 * sits at the outer end of OkHttp's chain. The network interceptor sits next to the wire and sees
 * every network request, including redirects and retries. In beta builds the logging interceptor
 * is added after the application interceptor.
 */
package net.zalmevex.android.di;

import java.util.concurrent.TimeUnit;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import net.zalmevex.android.d.AppConfig;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

public final class NetworkClientFactory implements Factory<OkHttpClient> {
  private final ResponseChecker module;

  private final Provider<HttpLoggingInterceptor> loggingInterceptorProvider;

  /**
   * Two providers share the type Interceptor. Only their position in the constructor decides which
   * one is network-level and which is application-level, so swapping the arguments in create would
   * swap their roles.
   */
  private final Provider<Interceptor> networkInterceptorProvider;

  private final Provider<Interceptor> interceptorProvider;

  private final Provider<AppConfig> settingsProvider;

  private NetworkClientFactory(
      ResponseChecker module,
      Provider<HttpLoggingInterceptor> loggingInterceptorProvider,
      Provider<Interceptor> networkInterceptorProvider,
      Provider<Interceptor> interceptorProvider,
      Provider<AppConfig> settingsProvider) {
    assert module != null;
    this.module = module;
    assert loggingInterceptorProvider != null;
    this.loggingInterceptorProvider = loggingInterceptorProvider;
    assert networkInterceptorProvider != null;
    this.networkInterceptorProvider = networkInterceptorProvider;
    assert interceptorProvider != null;
    this.interceptorProvider = interceptorProvider;
    assert settingsProvider != null;
    this.settingsProvider = settingsProvider;
  }

  @Override
  public OkHttpClient get() {
    HttpLoggingInterceptor loggingInterceptor = loggingInterceptorProvider.get();
    Interceptor networkInterceptor = networkInterceptorProvider.get();
    Interceptor interceptor = interceptorProvider.get();
    AppConfig settings = settingsProvider.get();
    OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder();

            // Application interceptors run in the order they are added. The logging interceptor
            // added below therefore sees each request after interceptor has passed it on, and sees
            // each response before interceptor gets it back.
            okHttpClientBuilder
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS)
                    .addInterceptor(interceptor)
                    .addNetworkInterceptor(networkInterceptor);
            // Outside beta, the chain holds only the two injected interceptors.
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
      Provider<Interceptor> networkInterceptorProvider,
      Provider<Interceptor> interceptorProvider,
      Provider<AppConfig> settingsProvider) {
    return new NetworkClientFactory(
        module,
        loggingInterceptorProvider,
        networkInterceptorProvider,
        interceptorProvider,
        settingsProvider);
  }
}
