/*
 * Dagger members injector that fills three fields of a GroupActivity from the providers passed to
 * create. The two provider-named fields receive DoubleCheck.lazy wrappers, so those providers are
 * not called during injection. debugMenuPolicy is resolved once through get() while injectMembers
 * runs.
 */
package net.zalmevex.android.activities;

import dagger.internal.DoubleCheck;

import dagger.MembersInjector;

import javax.inject.Provider;

import net.zalmevex.android.d.AppConfig;
import net.zalmevex.android.location.LocationSource;
import net.zalmevex.android.fence.InvitationService;

public final class GroupActivityInjector implements MembersInjector<GroupActivity> {
  private final Provider<InvitationService> userServiceProvider;
  private final Provider<LocationSource> groupProvider;
  private final Provider<AppConfig> preferencesProvider;

  private GroupActivityInjector(Provider<InvitationService> userServiceProvider, Provider<LocationSource> groupProvider, Provider<AppConfig> preferencesProvider) {
    // These asserts run only when assertions are enabled; otherwise a null provider is stored as
    // is.
    assert userServiceProvider != null;
    this.userServiceProvider = userServiceProvider;
    assert groupProvider != null;
    this.groupProvider = groupProvider;
    assert preferencesProvider != null;
    this.preferencesProvider = preferencesProvider;
  }

  @Override
  public final void injectMembers(GroupActivity instance) {
    // A null target fails at once with NullPointerException, before any provider is read.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.invitationSenderProvider = DoubleCheck.lazy(userServiceProvider);
    instance.locationProvider = DoubleCheck.lazy(groupProvider);
    // Unlike the two lines above, this calls the provider now, so any exception it throws surfaces
    // from injectMembers.
    instance.debugMenuPolicy = preferencesProvider.get();
  }

  public static MembersInjector<GroupActivity> create(Provider<InvitationService> userServiceProvider, Provider<LocationSource> groupProvider, Provider<AppConfig> preferencesProvider) {
    return new GroupActivityInjector(userServiceProvider, groupProvider, preferencesProvider);
  }
}
