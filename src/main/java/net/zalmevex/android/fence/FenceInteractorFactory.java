/*
 * Dagger factory that builds a FenceInteractor from providers of the API, the analytics tracker
 * and the data store. It is created through the static create method, and each get call draws
 * fresh values from the providers and returns a new interactor, with no caching.
 */
package net.zalmevex.android.fence;

import javax.inject.Provider;

import dagger.internal.Factory;

import net.zalmevex.android.network.RetroApiInterface;
import net.zalmevex.android.persistance.DataStore;
import net.zalmevex.android.tracking.AnalyticsTracker;

public final class FenceInteractorFactory implements Factory<FenceInteractor> {
  private final Provider<RetroApiInterface> apiProvider;

  private final Provider<AnalyticsTracker> trackerProvider;

  private final Provider<DataStore> storeProvider;

  private FenceInteractorFactory(
      Provider<RetroApiInterface> apiProvider,
      Provider<AnalyticsTracker> trackerProvider,
      Provider<DataStore> storeProvider) {
    // These asserts run only with Java assertions enabled, so a null provider otherwise passes
    // here and fails on get.
    assert apiProvider != null;
    this.apiProvider = apiProvider;
    assert trackerProvider != null;
    this.trackerProvider = trackerProvider;
    assert storeProvider != null;
    this.storeProvider = storeProvider;
  }

  @Override
  public FenceInteractor get() {
    return new FenceInteractor(apiProvider.get(), trackerProvider.get(), storeProvider.get());
  }

  public static Factory<FenceInteractor> create(
      Provider<RetroApiInterface> apiProvider,
      Provider<AnalyticsTracker> trackerProvider,
      Provider<DataStore> storeProvider) {
    return new FenceInteractorFactory(apiProvider, trackerProvider, storeProvider);
  }
}
