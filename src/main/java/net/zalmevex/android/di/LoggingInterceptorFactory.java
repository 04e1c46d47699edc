/*
 * Dagger factory for the HTTP logging interceptor. Each get reads the app config from its
 * provider, creates an interceptor that writes through AppLogger.getInstance(), and sets its level
 * from the beta flag.
 */
package net.zalmevex.android.di;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import net.zalmevex.android.d.AppConfig;
import okhttp3.logging.HttpLoggingInterceptor;

public final class LoggingInterceptorFactory implements Factory<HttpLoggingInterceptor> {
  private final ResponseChecker module;

  private final Provider<AppConfig> settingsProvider;

  private LoggingInterceptorFactory(ResponseChecker module, Provider<AppConfig> settingsProvider) {
    assert module != null;
    this.module = module;
    assert settingsProvider != null;
    this.settingsProvider = settingsProvider;
  }

  @Override
  public HttpLoggingInterceptor get() {
    // The config is read once per get, so the level reflects the beta flag when the interceptor is
    // built, not any later change.
    AppConfig settings = settingsProvider.get();
    // Log lines go to the logger returned by AppLogger.getInstance(), which is called again on
    // every get.
    HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(AppLogger.getInstance());
    // Full request/response logging only in beta builds
    loggingInterceptor.setLevel(settings.isBeta()?
        HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE);
    return Preconditions.checkNotNull(
        loggingInterceptor, "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<HttpLoggingInterceptor> create(
      ResponseChecker module, Provider<AppConfig> settingsProvider) {
    return new LoggingInterceptorFactory(module, settingsProvider);
  }
}
