/*
 * Dagger members injector that wires invitation, circle-creation, tracking and SMS-check
 * dependencies into a NewCircleActivity from the providers passed to create. The wrapped
 * dependencies are built on first use and then reused. Because the AppConfig provider is read
 * during injectMembers, any exception it throws surfaces from injection, not later.
 */
package net.zalmevex.android.activities;

import dagger.internal.DoubleCheck;

import dagger.MembersInjector;

import javax.inject.Provider;

import net.zalmevex.android.d.AppConfig;
import net.zalmevex.android.fence.CircleService;
import net.zalmevex.android.fence.InvitationService;
import net.zalmevex.android.tracking.localytics.LocalyticsTracker;

public final class NewCircleActivityInjector implements MembersInjector<NewCircleActivity> {
  private final Provider<InvitationService> invitationSenderProvider;
  private final Provider<CircleService> circleCreatorProvider;
  private final Provider<LocalyticsTracker> trackerProvider;
  private final Provider<AppConfig> smsSupportCheckerProvider;

  private NewCircleActivityInjector(Provider<InvitationService> invitationSenderProvider, Provider<CircleService> circleCreatorProvider, Provider<LocalyticsTracker> trackerProvider, Provider<AppConfig> smsSupportCheckerProvider) {
    // These asserts run only when assertions are enabled; otherwise a null provider is kept
    // unchecked.
    assert invitationSenderProvider != null;
    this.invitationSenderProvider = invitationSenderProvider;
    assert circleCreatorProvider != null;
    this.circleCreatorProvider = circleCreatorProvider;
    assert trackerProvider != null;
    this.trackerProvider = trackerProvider;
    assert smsSupportCheckerProvider != null;
    this.smsSupportCheckerProvider = smsSupportCheckerProvider;
  }

  @Override
  public final void injectMembers(NewCircleActivity instance) {
    // A null target fails at once with NullPointerException, before any provider is touched.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each DoubleCheck.lazy wrapper calls its provider on the first get and returns that same
    // instance afterwards, so repeated reads on the activity share one dependency.
    instance.invitationSenderProvider = DoubleCheck.lazy(invitationSenderProvider);
    instance.circleCreatorProvider = DoubleCheck.lazy(circleCreatorProvider);
    instance.trackerProvider = DoubleCheck.lazy(trackerProvider);
    // smsSupportChecker gets a concrete AppConfig from get() at injection time, while the other
    // three receive DoubleCheck.lazy of their providers.
    instance.smsSupportChecker = smsSupportCheckerProvider.get();
  }

  public static MembersInjector<NewCircleActivity> create(Provider<InvitationService> invitationSenderProvider, Provider<CircleService> circleCreatorProvider, Provider<LocalyticsTracker> trackerProvider, Provider<AppConfig> smsSupportCheckerProvider) {
    return new NewCircleActivityInjector(invitationSenderProvider, circleCreatorProvider, trackerProvider, smsSupportCheckerProvider);
  }
}
