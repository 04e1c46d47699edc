/*
 * Dagger factory that supplies the ErrorReporter binding. get() reads the application from its
 * provider and passes it to a new CrashlyticsReporter, so two get() calls give two separate
 * reporters unless the caller wraps the factory in DoubleCheck. create() is the only way to build
 * one: the private constructor stores the AppModule3 instance and the application provider, and
 * its null asserts run only when assertions are enabled.
 */
package net.zalmevex.android.di;

import static dagger.internal.Preconditions.checkNotNull;

import dagger.internal.Factory;

import javax.inject.Provider;

import net.zalmevex.android.FamilonetApplication;
import net.zalmevex.android.d.CrashlyticsReporter;
import net.zalmevex.android.d.ErrorReporter;

/**
 * Supplies ErrorReporter as a CrashlyticsReporter on the application. Each get() builds a new one;
 * DaggerAppComponent scopes it to keep one.
 */
public final class ErrorReporterFactory implements Factory<ErrorReporter> {
  private final AppModule3 module;

  private final Provider<FamilonetApplication> applicationProvider;

  @Override
  public ErrorReporter get() {
    FamilonetApplication application = applicationProvider.get();
    // checkNotNull returns its argument unchanged and holds to Dagger's rule that a non-@Nullable
    // binding never yields null.
    return checkNotNull(
        new CrashlyticsReporter(application),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  private ErrorReporterFactory(
      AppModule3 module, Provider<FamilonetApplication> applicationProvider) {
    // With assertions disabled a null applicationProvider is stored anyway and fails with a
    // NullPointerException only at the first get().
    assert module != null;
    this.module = module;
    assert applicationProvider != null;
    this.applicationProvider = applicationProvider;
  }

  public static Factory<ErrorReporter> create(
      AppModule3 module, Provider<FamilonetApplication> applicationProvider) {
    return new ErrorReporterFactory(module, applicationProvider);
  }
}
