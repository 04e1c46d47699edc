/*
 * Dagger factory that builds a CircleRepository from four injected providers. Callers obtain it
 * through create, since the constructor is private. Each get call asks every provider for a value
 * and constructs a new repository, so nothing is cached at this level.
 */
package net.zalmevex.android.fence;

import javax.inject.Provider;

import dagger.internal.Factory;

import net.zalmevex.android.FamilonetApplication;
import net.zalmevex.android.network.RetroApiInterface;
import net.zalmevex.android.persistance.DataStore;
import net.zalmevex.android.tracking.AnalyticsTracker;

public final class CircleRepositoryFactory implements Factory<CircleRepository> {
  private final Provider<RetroApiInterface> apiProvider;

  private final Provider<FamilonetApplication> appProvider;

  private final Provider<AnalyticsTracker> trackerProvider;

  private final Provider<DataStore> storeProvider;

  /**
   * The assert checks run only when Java assertions are enabled; otherwise a null provider is
   * stored and fails with a NullPointerException on get.
   */
  private CircleRepositoryFactory(
      Provider<RetroApiInterface> apiProvider,
      Provider<FamilonetApplication> appProvider,
      Provider<AnalyticsTracker> trackerProvider,
      Provider<DataStore> storeProvider) {
    assert apiProvider != null;
    this.apiProvider = apiProvider;
    assert appProvider != null;
    this.appProvider = appProvider;
    assert trackerProvider != null;
    this.trackerProvider = trackerProvider;
    assert storeProvider != null;
    this.storeProvider = storeProvider;
  }

  @Override
  public CircleRepository get() {
    // Arguments must stay in the order api, app, tracker, store to match the CircleRepository
    // constructor.
    return new CircleRepository(
        apiProvider.get(), appProvider.get(), trackerProvider.get(), storeProvider.get());
  }

  public static Factory<CircleRepository> create(
      Provider<RetroApiInterface> apiProvider,
      Provider<FamilonetApplication> appProvider,
      Provider<AnalyticsTracker> trackerProvider,
      Provider<DataStore> storeProvider) {
    return new CircleRepositoryFactory(apiProvider, appProvider, trackerProvider, storeProvider);
  }
}
