/*
 * Dagger factory for the Services binding. get() reads the application and then AppConfig from
 * their providers and passes both to a new AppServices. create() is the only way to build the
 * factory, since the constructor is private; it stores the AppModule3 instance and both providers.
 * The providers are read only at each get(), not at construction, so the factory can be wired
 * before either dependency has been created.
 */
package net.zalmevex.android.di;

import static dagger.internal.Preconditions.checkNotNull;

import dagger.internal.Factory;

import javax.inject.Provider;

import net.zalmevex.android.FamilonetApplication;
import net.zalmevex.android.d.AppConfig;
import net.zalmevex.android.d.a.AppServices;
import net.zalmevex.android.d.a.Services;

/**
 * Builds AppServices from the application and AppConfig. Each get() creates a new one;
 * DaggerAppComponent scopes it to a single instance.
 */
public final class ServicesFactory implements Factory<Services> {
  private final AppModule3 module;

  private final Provider<FamilonetApplication> applicationProvider;

  private final Provider<AppConfig> appConfigProvider;

  @Override
  public Services get() {
    // The application is read first, then AppConfig; a failure in either provider propagates out
    // of get() before any AppServices is constructed.
    FamilonetApplication application = applicationProvider.get();
    // Through DaggerAppComponent this resolves to the shared scoped AppConfig.
    AppConfig appConfig = appConfigProvider.get();
    // checkNotNull returns the new AppServices unchanged; as a freshly constructed object it is
    // never null.
    return checkNotNull(
        new AppServices(application, appConfig),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  private ServicesFactory(
      AppModule3 module,
      Provider<FamilonetApplication> applicationProvider,
      Provider<AppConfig> appConfigProvider) {
    // These asserts run only with assertions enabled; otherwise a null provider is stored and
    // fails with a NullPointerException at the first get().
    assert module != null;
    this.module = module;
    assert applicationProvider != null;
    this.applicationProvider = applicationProvider;
    assert appConfigProvider != null;
    this.appConfigProvider = appConfigProvider;
  }

  public static Factory<Services> create(
      AppModule3 module,
      Provider<FamilonetApplication> applicationProvider,
      Provider<AppConfig> appConfigProvider) {
    return new ServicesFactory(module, applicationProvider, appConfigProvider);
  }
}
