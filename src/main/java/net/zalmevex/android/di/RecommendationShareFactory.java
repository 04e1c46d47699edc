/*
 * Supplies a RecommendationShare to the dependency graph. Each get() reads the application, the
 * analytics tracker and the DataStore from their providers and wraps them in a new
 * RecommendationShareImpl, so this factory caches nothing. The constructor is private, so callers
 * obtain the factory only through the static create.
 */
package net.zalmevex.android.di;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import net.zalmevex.android.FamilonetApplication;
import net.zalmevex.android.c.b.RecommendationShareImpl;
import net.zalmevex.android.c.b.RecommendationShare;
import net.zalmevex.android.persistance.DataStore;
import net.zalmevex.android.tracking.AnalyticsTracker;

/**
 * Provides RecommendationShare as a RecommendationShareImpl over the application, the tracker
 * and the DataStore.
 */
public final class RecommendationShareFactory implements Factory<RecommendationShare> {
  private final AppModule module;

  private final Provider<FamilonetApplication> applicationProvider;

  private final Provider<AnalyticsTracker> trackerProvider;

  private final Provider<DataStore> dataStoreProvider;

  private RecommendationShareFactory(
      AppModule module,
      Provider<FamilonetApplication> applicationProvider,
      Provider<AnalyticsTracker> trackerProvider,
      Provider<DataStore> dataStoreProvider) {
    // The asserts take effect only when the JVM runs with assertions enabled; otherwise a null
    // provider is stored as is and fails on the first get().
    assert module != null;
    this.module = module;
    assert applicationProvider != null;
    this.applicationProvider = applicationProvider;
    assert trackerProvider != null;
    this.trackerProvider = trackerProvider;
    assert dataStoreProvider != null;
    this.dataStoreProvider = dataStoreProvider;
  }

  @Override
  public RecommendationShare get() {
    // Dependencies are fetched in the order the constructor takes them.
    FamilonetApplication application = applicationProvider.get();
    AnalyticsTracker tracker = trackerProvider.get();
    DataStore dataStore = dataStoreProvider.get();
    // Same argument order as the Facebook invite action: application, tracker, store.
    RecommendationShare recommendationShareViewModel =
        new RecommendationShareImpl(application, tracker, dataStore);
    // checkNotNull returns its argument unchanged when it is not null, so the new object passes
    // straight through.
    return Preconditions.checkNotNull(
        recommendationShareViewModel,
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Each call builds a new factory, but the providers passed in are shared with it, not copied.
   */
  public static Factory<RecommendationShare> create(
      AppModule module,
      Provider<FamilonetApplication> applicationProvider,
      Provider<AnalyticsTracker> trackerProvider,
      Provider<DataStore> dataStoreProvider) {
    return new RecommendationShareFactory(
        module, applicationProvider, trackerProvider, dataStoreProvider);
  }
}
