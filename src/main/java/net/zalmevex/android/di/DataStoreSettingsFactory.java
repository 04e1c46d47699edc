/*
 * Dagger factory for AppConfig. Each get takes the DataStore from its provider and passes it to a
 * new AppConfigImpl. AppConfig is the type the client and logging factories ask for when they read
 * isBeta.
 */
package net.zalmevex.android.di;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import net.zalmevex.android.d.AppConfig;
import net.zalmevex.android.d.AppConfigImpl;
import net.zalmevex.android.persistance.DataStore;

public final class DataStoreSettingsFactory implements Factory<AppConfig> {
  private final AppModule module;

  private final Provider<DataStore> dataStoreProvider;

  private DataStoreSettingsFactory(
      AppModule module, Provider<DataStore> dataStoreProvider) {
    assert module != null;
    this.module = module;
    assert dataStoreProvider != null;
    this.dataStoreProvider = dataStoreProvider;
  }

  @Override
  public AppConfig get() {
    DataStore dataStore = dataStoreProvider.get();
    // A new AppConfigImpl is created on each call; nothing is cached here.
    AppConfig appConfig = new AppConfigImpl(dataStore);
    return Preconditions.checkNotNull(
        appConfig, "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<AppConfig> create(
      AppModule module, Provider<DataStore> dataStoreProvider) {
    return new DataStoreSettingsFactory(module, dataStoreProvider);
  }
}
