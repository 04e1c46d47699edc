/*
 * Dagger members injector that fills six fields of a GroupPickerActivity from the providers passed
 * to create. Every field gets a DoubleCheck.lazy wrapper, so no provider is called while
 * injectMembers runs. Each dependency is built on the first get of its Lazy, and that same
 * instance is returned on later gets. The activity field names differ from the provider names used
 * here, so the wiring is fixed only by the pairs in injectMembers.
 */
package net.zalmevex.android.activities;

import dagger.internal.DoubleCheck;

import dagger.MembersInjector;

import javax.inject.Provider;

import net.zalmevex.android.c.c.FacebookInviteAction;
import net.zalmevex.android.c.b.RecommendationShare;
import net.zalmevex.android.fence.CircleService;
import net.zalmevex.android.fence.InvitationService;
import net.zalmevex.android.fence.SettingsRepository;
import net.zalmevex.android.tracking.localytics.LocalyticsTracker;

public final class GroupPickerActivityInjector implements MembersInjector<GroupPickerActivity> {
  private final Provider<SettingsRepository> settingsProvider;
  private final Provider<InvitationService> sessionProvider;
  private final Provider<CircleService> circleServiceProvider;
  private final Provider<RecommendationShare> locationStoreProvider;
  private final Provider<FacebookInviteAction> connectionProvider;
  private final Provider<LocalyticsTracker> trackerProvider;

  private GroupPickerActivityInjector(Provider<SettingsRepository> settingsProvider, Provider<InvitationService> sessionProvider, Provider<CircleService> circleServiceProvider, Provider<RecommendationShare> locationStoreProvider, Provider<FacebookInviteAction> connectionProvider, Provider<LocalyticsTracker> trackerProvider) {
    // These asserts run only when assertions are enabled; without them, a null provider is stored
    // unchecked.
    assert settingsProvider != null;
    this.settingsProvider = settingsProvider;
    assert sessionProvider != null;
    this.sessionProvider = sessionProvider;
    assert circleServiceProvider != null;
    this.circleServiceProvider = circleServiceProvider;
    assert locationStoreProvider != null;
    this.locationStoreProvider = locationStoreProvider;
    assert connectionProvider != null;
    this.connectionProvider = connectionProvider;
    assert trackerProvider != null;
    this.trackerProvider = trackerProvider;
  }

  @Override
  public final void injectMembers(GroupPickerActivity instance) {
    // A null target fails at once with NullPointerException, before any field is set.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The pairs do not match by name: for example, the SettingsRepository provider feeds
    // contactHashSyncerProvider, and the RecommendationShare provider feeds
    // recommendServiceProvider. Check these lines before renaming either side.
    instance.contactHashSyncerProvider = DoubleCheck.lazy(settingsProvider);
    instance.contactUploaderProvider = DoubleCheck.lazy(sessionProvider);
    instance.circleCreatorProvider = DoubleCheck.lazy(circleServiceProvider);
    instance.recommendServiceProvider = DoubleCheck.lazy(locationStoreProvider);
    instance.inviteSenderProvider = DoubleCheck.lazy(connectionProvider);
    instance.trackingManagerProvider = DoubleCheck.lazy(trackerProvider);
  }

  public static MembersInjector<GroupPickerActivity> create(Provider<SettingsRepository> settingsProvider, Provider<InvitationService> sessionProvider, Provider<CircleService> circleServiceProvider, Provider<RecommendationShare> locationStoreProvider, Provider<FacebookInviteAction> connectionProvider, Provider<LocalyticsTracker> trackerProvider) {
    return new GroupPickerActivityInjector(settingsProvider, sessionProvider, circleServiceProvider, locationStoreProvider, connectionProvider, trackerProvider);
  }
}
