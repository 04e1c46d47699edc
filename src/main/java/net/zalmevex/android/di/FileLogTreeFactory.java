/*
 * Dagger factory for FileLogTree: it holds an AppModule plus four providers, and each get()
 * fetches the application, a TimeSource, the AppConfig and the ErrorReporter, then passes them to
 * a new FileLogTree. Nothing is cached, so each call returns a fresh tree and calls get() once on
 * every provider, in field order.
 */
package net.zalmevex.android.di;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import net.zalmevex.android.FamilonetApplication;
import net.zalmevex.android.d.AppConfig;
import net.zalmevex.android.d.ErrorReporter;
import net.zalmevex.android.logging.FileLogTree;
import net.zalmevex.android.data.TimeSource;

/**
 * Provides the FileLogTree, built from the application, a TimeSource, the AppConfig and the
 * ErrorReporter.
 */
public final class FileLogTreeFactory implements Factory<FileLogTree> {
  private final AppModule module;

  private final Provider<FamilonetApplication> applicationProvider;

  private final Provider<TimeSource> validatorProvider;

  private final Provider<AppConfig> settingsProvider;

  private final Provider<ErrorReporter> sessionSettingsProvider;

  private FileLogTreeFactory(
      AppModule module,
      Provider<FamilonetApplication> applicationProvider,
      Provider<TimeSource> validatorProvider,
      Provider<AppConfig> settingsProvider,
      Provider<ErrorReporter> sessionSettingsProvider) {
    // Assertions guard these assignments only when enabled; with them off, a null argument is kept
    // and surfaces as a NullPointerException when get() first reads that provider.
    assert module != null;
    this.module = module;
    assert applicationProvider != null;
    this.applicationProvider = applicationProvider;
    assert validatorProvider != null;
    this.validatorProvider = validatorProvider;
    assert settingsProvider != null;
    this.settingsProvider = settingsProvider;
    assert sessionSettingsProvider != null;
    this.sessionSettingsProvider = sessionSettingsProvider;
  }

  @Override
  public FileLogTree get() {
    // If any provider throws, the exception passes straight out of get() and no FileLogTree is
    // made.
    FamilonetApplication application = applicationProvider.get();
    // validator holds the TimeSource and sessionSettings holds the ErrorReporter; only the
    // argument order below decides how they are used.
    TimeSource validator = validatorProvider.get();
    AppConfig settings = settingsProvider.get();
    ErrorReporter sessionSettings = sessionSettingsProvider.get();
    // Argument order must stay application, time source, config, error reporter to match
    // FileLogTree's constructor.
    FileLogTree logTree = new FileLogTree(application, validator, settings, sessionSettings);
    // checkNotNull cannot fail on a value just created with new; the message is what a null would
    // report.
    return Preconditions.checkNotNull(
        logTree, "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * With the constructor private, callers obtain the factory only through this method.
   */
  public static Factory<FileLogTree> create(
      AppModule module,
      Provider<FamilonetApplication> applicationProvider,
      Provider<TimeSource> validatorProvider,
      Provider<AppConfig> settingsProvider,
      Provider<ErrorReporter> sessionSettingsProvider) {
    return new FileLogTreeFactory(
        module,
        applicationProvider,
        validatorProvider,
        settingsProvider,
        sessionSettingsProvider);
  }
}
