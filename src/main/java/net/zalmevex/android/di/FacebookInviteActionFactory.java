/*
 * Dagger factory for FacebookInviteAction: create() captures an AppModule and three providers, and
 * each get() pulls the application, the AnalyticsTracker and the DataStore from them and passes
 * them to a new FacebookInviter. Nothing is cached here, so every get() yields a distinct object
 * and calls get() once on each provider.
 */
package net.zalmevex.android.di;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import net.zalmevex.android.FamilonetApplication;
import net.zalmevex.android.c.c.FacebookInviter;
import net.zalmevex.android.c.c.FacebookInviteAction;
import net.zalmevex.android.persistance.DataStore;
import net.zalmevex.android.tracking.AnalyticsTracker;

/**
 * Provides the FacebookInviteAction, built from the application, the analytics tracker and the
 * DataStore.
 */
public final class FacebookInviteActionFactory implements Factory<FacebookInviteAction> {
  private final AppModule module;

  private final Provider<FamilonetApplication> applicationProvider;

  private final Provider<AnalyticsTracker> trackerProvider;

  private final Provider<DataStore> dataStoreProvider;

  private FacebookInviteActionFactory(
      AppModule module,
      Provider<FamilonetApplication> applicationProvider,
      Provider<AnalyticsTracker> trackerProvider,
      Provider<DataStore> dataStoreProvider) {
    // These asserts run only when the JVM has assertions enabled; otherwise a null provider is
    // stored and fails with a NullPointerException at the first get() that reads it.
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
  public FacebookInviteAction get() {
    // The three dependencies are fetched in constructor order and passed straight through.
    FamilonetApplication application = applicationProvider.get();
    AnalyticsTracker tracker = trackerProvider.get();
    DataStore dataStore = dataStoreProvider.get();
    // Argument order must match DefaultFacebookInviteAction's constructor: application, then
    // tracker, then store.
    FacebookInviteAction facebookInviteHandler =
        new FacebookInviter(application, tracker, dataStore);
    // The object was just built with new, so this check never throws; it only keeps the non-null
    // contract of the Factory.
    return Preconditions.checkNotNull(
        facebookInviteHandler, "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * With the constructor private, this static method is how callers obtain the factory.
   */
  public static Factory<FacebookInviteAction> create(
      AppModule module,
      Provider<FamilonetApplication> applicationProvider,
      Provider<AnalyticsTracker> trackerProvider,
      Provider<DataStore> dataStoreProvider) {
    return new FacebookInviteActionFactory(
        module, applicationProvider, trackerProvider, dataStoreProvider);
  }
}
