/*
 * Fills the injected fields of a GroupDetailsActivity from the three providers handed to create().
 * The adapter is resolved as soon as injection runs. The two services are wrapped in Dagger's
 * DoubleCheck.lazy, so each provider is asked only on the first get() of its field, and that
 * result is then reused by that activity.
 */
package net.zalmevex.android.group.detail;

import dagger.MembersInjector;
import dagger.internal.DoubleCheck;

import javax.inject.Provider;

import net.zalmevex.android.fence.CircleService;
import net.zalmevex.android.fence.InvitationService;

public final class GroupDetailsActivityMembersInjector
    implements MembersInjector<GroupDetailsActivity> {
  private final Provider<GroupDetailsAdapter> adapterProvider;

  private final Provider<CircleService> userDependencyProvider;

  private final Provider<InvitationService> groupDependencyProvider;

  @Override
  public void injectMembers(GroupDetailsActivity instance) {
    // Rejecting null up front gives a clear message instead of a failure on the first field write.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.adapter = adapterProvider.get();
    instance.circleRepository = DoubleCheck.lazy(userDependencyProvider);
    instance.invitationService = DoubleCheck.lazy(groupDependencyProvider);
  }

  private GroupDetailsActivityMembersInjector(
      Provider<GroupDetailsAdapter> adapterProvider,
      Provider<CircleService> userDependencyProvider,
      Provider<InvitationService> groupDependencyProvider) {
    // These asserts only run when assertions are enabled; otherwise a null provider is stored and
    // fails later inside injectMembers.
    assert adapterProvider != null;
    this.adapterProvider = adapterProvider;
    assert userDependencyProvider != null;
    this.userDependencyProvider = userDependencyProvider;
    assert groupDependencyProvider != null;
    this.groupDependencyProvider = groupDependencyProvider;
  }

  public static MembersInjector<GroupDetailsActivity> create(
      Provider<GroupDetailsAdapter> adapterProvider,
      Provider<CircleService> userDependencyProvider,
      Provider<InvitationService> groupDependencyProvider) {
    return new GroupDetailsActivityMembersInjector(
        adapterProvider, userDependencyProvider, groupDependencyProvider);
  }
}
