/*
 * Supplies the SupportLauncher binding: each get() asks the application provider and the AppConfig
 * provider for their current values and builds a new SupportLauncherImpl from the two, keeping
 * nothing between calls. The constructor is private, so the static create is the only way to get a
 * factory.
 */
package net.zalmevex.android.di;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import net.zalmevex.android.FamilonetApplication;
import net.zalmevex.android.c.d.SupportLauncherImpl;
import net.zalmevex.android.c.d.SupportLauncher;
import net.zalmevex.android.d.AppConfig;

/**
 * Provides the SupportLauncher as a SupportLauncherImpl built from the application and the
 * AppConfig.
 */
public final class SupportLauncherFactory implements Factory<SupportLauncher> {
  private final AppModule module;

  private final Provider<FamilonetApplication> applicationProvider;

  private final Provider<AppConfig> settingsProvider;

  private SupportLauncherFactory(
      AppModule module,
      Provider<FamilonetApplication> applicationProvider,
      Provider<AppConfig> settingsProvider) {
    // These null checks run only with assertions enabled; without them a null provider is kept and
    // fails on the first get().
    assert module != null;
    this.module = module;
    assert applicationProvider != null;
    this.applicationProvider = applicationProvider;
    assert settingsProvider != null;
    this.settingsProvider = settingsProvider;
  }

  @Override
  public SupportLauncher get() {
    FamilonetApplication application = applicationProvider.get();
    // AppConfig is fetched on every call, so each launcher gets whatever instance the provider
    // returns at that moment.
    AppConfig dataStoreSettings = settingsProvider.get();
    SupportLauncher supportLauncher =
        new SupportLauncherImpl(application, dataStoreSettings);
    // checkNotNull hands back the launcher unchanged when it is not null.
    return Preconditions.checkNotNull(
        supportLauncher, "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * The returned factory holds the given providers themselves, so each get() resolves them again.
   */
  public static Factory<SupportLauncher> create(
      AppModule module,
      Provider<FamilonetApplication> applicationProvider,
      Provider<AppConfig> settingsProvider) {
    return new SupportLauncherFactory(module, applicationProvider, settingsProvider);
  }
}
