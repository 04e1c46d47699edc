package net.zalmevex.android.di;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import net.zalmevex.android.FamilonetApplication;
import net.zalmevex.android.tracking.AnalyticsTracker;

/**
 * Provides the AnalyticsTracker through its static getInstance method instead of a constructor.
 */
public final class TrackerFactory implements Factory<AnalyticsTracker> {
  private final AppModule module;

  private final Provider<FamilonetApplication> applicationProvider;

  private TrackerFactory(AppModule module, Provider<FamilonetApplication> applicationProvider) {
    assert module != null;
    this.module = module;
    assert applicationProvider != null;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public AnalyticsTracker get() {
    FamilonetApplication application = applicationProvider.get();
    // The tracker is whatever AnalyticsTracker.getInstance returns; a null result throws at the check
    // below.
    AnalyticsTracker fabricTracker = AnalyticsTracker.getInstance(application);
    return Preconditions.checkNotNull(
        fabricTracker, "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<AnalyticsTracker> create(
      AppModule module, Provider<FamilonetApplication> applicationProvider) {
    return new TrackerFactory(module, applicationProvider);
  }
}
