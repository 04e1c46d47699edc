/*
 * Dagger factory that builds a new CompositeTracker on each get, taking the application and the
 * three backends from their providers. All three backend providers are resolved on every get, even
 * when the resource flags later leave some of those backends out of the list.
 */
package net.zalmevex.android.tracking;

import javax.inject.Provider;

import dagger.internal.Factory;
import net.zalmevex.android.FamilonetApplication;
import net.zalmevex.android.tracking.adjust.AdjustTracker;
import net.zalmevex.android.tracking.localytics.LocalyticsTracker;
import net.zalmevex.android.tracking.mixpanel.MixpanelTracker;

public final class CompositeTrackerFactory implements Factory<CompositeTracker> {
  private final Provider<FamilonetApplication> appProvider;
  private final Provider<MixpanelTracker> mixpanelProvider;
  private final Provider<LocalyticsTracker> localyticsProvider;
  private final Provider<AdjustTracker> adjustProvider;

  @Override
  public CompositeTracker get() {  
    // Nothing is cached: two get calls give two separate CompositeTrackers.
    CompositeTracker instance = new CompositeTracker(appProvider.get(), mixpanelProvider.get(), localyticsProvider.get(), adjustProvider.get());
    return instance;
  }

  private CompositeTrackerFactory(Provider<FamilonetApplication> appProvider,
      Provider<MixpanelTracker> mixpanelProvider,
      Provider<LocalyticsTracker> localyticsProvider, Provider<AdjustTracker> adjustProvider) {  
    // Asserts run only when assertions are enabled; otherwise a null provider is stored and is
    // first touched in get.
    assert appProvider != null;
    this.appProvider = appProvider;  
    assert mixpanelProvider != null;
    this.mixpanelProvider = mixpanelProvider;  
    assert localyticsProvider != null;
    this.localyticsProvider = localyticsProvider;  
    assert adjustProvider != null;
    this.adjustProvider = adjustProvider;
  }

  public static Factory<CompositeTracker> create(Provider<FamilonetApplication> appProvider,
      Provider<MixpanelTracker> mixpanelProvider,
      Provider<LocalyticsTracker> localyticsProvider, Provider<AdjustTracker> adjustProvider) {  
    return new CompositeTrackerFactory(appProvider, mixpanelProvider, localyticsProvider, adjustProvider);
  }
}
