/*
 * Dagger factory that turns the application from its provider into a new LeakWatcherImpl, returned
 * as a LeakWatcher, on every get(), with create() as the public way to build it.
 */
package net.zalmevex.android.di;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import net.zalmevex.android.FamilonetApplication;
import net.zalmevex.android.d.a.LeakWatcherImpl;
import net.zalmevex.android.d.a.LeakWatcher;

/**
 * Provides the LeakWatcher as a LeakWatcherImpl built on the application.
 */
public final class LeakWatcherFactory implements Factory<LeakWatcher> {
  private final AppModule module;

  private final Provider<FamilonetApplication> applicationProvider;

  private LeakWatcherFactory(
      AppModule module, Provider<FamilonetApplication> applicationProvider) {
    assert module != null;
    this.module = module;
    assert applicationProvider != null;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public LeakWatcher get() {
    // Each call asks the provider again, so whatever it returns, shared or new, is what this
    // watcher is built on.
    FamilonetApplication application = applicationProvider.get();
    // It gets the application, not an activity, so the watcher holds no shorter-lived context.
    LeakWatcher dataStore = new LeakWatcherImpl(application);
    // A freshly constructed object is never null, so this guard does not throw here.
    return Preconditions.checkNotNull(
        dataStore, "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<LeakWatcher> create(
      AppModule module, Provider<FamilonetApplication> applicationProvider) {
    return new LeakWatcherFactory(module, applicationProvider);
  }
}
