/*
 * Builds a new CircleRepository on every get() from the current application and DataStore
 * providers, with no caching of its own. DaggerAppComponent wraps the factory in DoubleCheck, so
 * in practice one instance is shared. create() is the only way to obtain a factory, because the
 * constructor is private.
 */
package net.zalmevex.android.di;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import net.zalmevex.android.FamilonetApplication;
import net.zalmevex.android.persistance.DataStore;
import net.zalmevex.android.data.CircleDataSource;
import net.zalmevex.android.data.CircleRepository;

/**
 * Provides the CircleDataSource as a CircleRepository over the application and the
 * DataStore.
 */
public final class CircleDataSourceFactory implements Factory<CircleDataSource> {
  /**
   * Kept but never read by get().
   */
  private final AppModule module;

  private final Provider<FamilonetApplication> applicationProvider;

  private final Provider<DataStore> dataStoreProvider;

  private CircleDataSourceFactory(
      AppModule module,
      Provider<FamilonetApplication> applicationProvider,
      Provider<DataStore> dataStoreProvider) {
    // These checks run only when assertions are enabled. Otherwise a null provider shows up later,
    // as a NullPointerException inside get().
    assert module != null;
    this.module = module;
    assert applicationProvider != null;
    this.applicationProvider = applicationProvider;
    assert dataStoreProvider != null;
    this.dataStoreProvider = dataStoreProvider;
  }

  @Override
  public CircleDataSource get() {
    // Both dependencies are fetched before construction; if either provider throws, nothing is
    // built.
    FamilonetApplication application = applicationProvider.get();
    DataStore dataStore = dataStoreProvider.get();
    CircleDataSource circleDataSource =
        new CircleRepository(application, dataStore);
    // A constructor call never yields null, so this check cannot fail here.
    return Preconditions.checkNotNull(
        circleDataSource, "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<CircleDataSource> create(
      AppModule module,
      Provider<FamilonetApplication> applicationProvider,
      Provider<DataStore> dataStoreProvider) {
    return new CircleDataSourceFactory(module, applicationProvider, dataStoreProvider);
  }
}
