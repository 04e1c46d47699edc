/*
 * Dagger factory that turns the application from its provider into a BuildInfoImpl; create() is
 * the only way to build one, and get() reads the provider again on every call.
 */
package net.zalmevex.android.di;

import static dagger.internal.Preconditions.checkNotNull;

import dagger.internal.Factory;

import javax.inject.Provider;

import net.zalmevex.android.FamilonetApplication;
import net.zalmevex.android.d.a.BuildInfo;
import net.zalmevex.android.d.a.BuildInfoImpl;

/**
 * Supplies BuildInfo as a BuildInfoImpl on the application. Each get() creates one; DaggerAppComponent
 * wraps it in DoubleCheck.
 */
public final class BuildInfoFactory implements Factory<BuildInfo> {
  private final AppModule3 module;

  private final Provider<FamilonetApplication> applicationProvider;

  @Override
  public BuildInfo get() {
    FamilonetApplication application = applicationProvider.get();
    // checkNotNull returns its argument unchanged and holds to Dagger's rule that a non-@Nullable
    // binding never yields null.
    return checkNotNull(
        new BuildInfoImpl(application), "Cannot return null from a non-@Nullable @Provides method");
  }

  private BuildInfoFactory(
      AppModule3 module, Provider<FamilonetApplication> applicationProvider) {
    // These asserts run only with assertions enabled; otherwise a null applicationProvider is
    // stored and fails with a NullPointerException at the first get().
    assert module != null;
    this.module = module;
    assert applicationProvider != null;
    this.applicationProvider = applicationProvider;
  }

  public static Factory<BuildInfo> create(
      AppModule3 module, Provider<FamilonetApplication> applicationProvider) {
    return new BuildInfoFactory(module, applicationProvider);
  }
}
