/*
 * Dagger members injector that fills AnalyticsTracker's four injected fields from providers.
 * create builds it from one provider per field. injectMembers then takes a value from each
 * provider at once, except AppConfig, which is wrapped so it is fetched when first used and then
 * reused.
 */
package net.zalmevex.android.tracking;

import javax.inject.Provider;

import dagger.MembersInjector;
import dagger.internal.DoubleCheck;
import net.zalmevex.android.d.AppConfig;
import net.zalmevex.android.data.NetworkStatus;
import net.zalmevex.android.persistance.DataStore;

public final class AnalyticsTrackerInjector implements MembersInjector<AnalyticsTracker> {
  private final Provider<AppConfig> cacheProvider;
  private final Provider<DataStore> dataStoreProvider;
  private final Provider<TrackingBackend> trackerProvider;
  private final Provider<NetworkStatus> connectivityProvider;

  @Override
  public final void injectMembers(AnalyticsTracker instance) {
    // Rejects null up front instead of failing on the first field write.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // DoubleCheck.lazy defers and caches the AppConfig, matching the Lazy field type.
    instance.cacheLazy = DoubleCheck.lazy(cacheProvider);
    instance.dataStore = dataStoreProvider.get();
    instance.backend = trackerProvider.get();
    instance.connectivity = connectivityProvider.get();
  }

  private AnalyticsTrackerInjector(Provider<AppConfig> cacheProvider,
      Provider<DataStore> dataStoreProvider, Provider<TrackingBackend> trackerProvider,
      Provider<NetworkStatus> connectivityProvider) {  
    // These asserts only run when assertions are enabled; otherwise a null provider is stored as
    // it is.
    assert cacheProvider != null;
    this.cacheProvider = cacheProvider;  
    assert dataStoreProvider != null;
    this.dataStoreProvider = dataStoreProvider;  
    assert trackerProvider != null;
    this.trackerProvider = trackerProvider;  
    assert connectivityProvider != null;
    this.connectivityProvider = connectivityProvider;
  }

  public static MembersInjector<AnalyticsTracker> create(Provider<AppConfig> cacheProvider,
      Provider<DataStore> dataStoreProvider, Provider<TrackingBackend> trackerProvider,
      Provider<NetworkStatus> connectivityProvider) {  
    return new AnalyticsTrackerInjector(cacheProvider, dataStoreProvider, trackerProvider, connectivityProvider);
  }
}
