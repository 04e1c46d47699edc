/*
 * Dagger factory that builds a GroupDetailsAdapter from nine providers and then runs the members
 * injector on it. Each get call asks every provider for a value in constructor order, passes the
 * values to the adapter constructor and returns the injected adapter. Whether those values are new
 * instances depends on each provider. Callers obtain the factory through create, and the
 * constructor stores the providers after asserting that they are non-null.
 */
package net.zalmevex.android.group.detail;

import javax.inject.Provider;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;
import net.zalmevex.android.FamilonetApplication;

public final class GroupDetailsPresenterFactory implements Factory<GroupDetailsAdapter> {
  /**
   * Fills the adapter's injectable members after construction; get applies it to each adapter it
   * builds.
   */
  private final MembersInjector<GroupDetailsAdapter> membersInjector;

  /**
   * Each provider below is read once per get call, so one adapter receives exactly one value from
   * each.
   */
  private final Provider<GroupDetailsAdapter.GroupIdProvider> groupIdProvider;

  private final Provider<FamilonetApplication> applicationProvider;

  private final Provider<GroupDetailsAdapterMembers.MemberActions> membersAdapterProvider;

  private final Provider<GroupDetailsAdapter.HeaderRightActions> albumActionProvider;

  private final Provider<GroupDetailsAdapter.LeaveGroupActions> leaveCircleDialogProvider;

  private final Provider<ImageGridAdapter.OnImageClickListener> imageSliderProvider;

  private final Provider<GroupDetailsAdapter.NotificationHistoryActions> notificationsActionProvider;

  private final Provider<GroupDetailsAdapterInvites.InvitationActions> invitesAdapterProvider;

  private final Provider<GroupDetailsAdapter.AddMemberActionHandler> newCircleActionProvider;

  /**
   * Private so that callers go through create. Each assert checks a provider only when assertions
   * are enabled. With assertions off, a null provider is stored here and fails later with a
   * NullPointerException inside get.
   */
  private GroupDetailsPresenterFactory(
      MembersInjector<GroupDetailsAdapter> membersInjector,
      Provider<GroupDetailsAdapter.GroupIdProvider> groupIdProvider,
      Provider<FamilonetApplication> applicationProvider,
      Provider<GroupDetailsAdapterMembers.MemberActions> membersAdapterProvider,
      Provider<GroupDetailsAdapter.HeaderRightActions> albumActionProvider,
      Provider<GroupDetailsAdapter.LeaveGroupActions> leaveCircleDialogProvider,
      Provider<ImageGridAdapter.OnImageClickListener> imageSliderProvider,
      Provider<GroupDetailsAdapter.NotificationHistoryActions> notificationsActionProvider,
      Provider<GroupDetailsAdapterInvites.InvitationActions> invitesAdapterProvider,
      Provider<GroupDetailsAdapter.AddMemberActionHandler> newCircleActionProvider) {
    assert membersInjector != null;
    this.membersInjector = membersInjector;
    assert groupIdProvider != null;
    this.groupIdProvider = groupIdProvider;
    assert applicationProvider != null;
    this.applicationProvider = applicationProvider;
    assert membersAdapterProvider != null;
    this.membersAdapterProvider = membersAdapterProvider;
    assert albumActionProvider != null;
    this.albumActionProvider = albumActionProvider;
    assert leaveCircleDialogProvider != null;
    this.leaveCircleDialogProvider = leaveCircleDialogProvider;
    assert imageSliderProvider != null;
    this.imageSliderProvider = imageSliderProvider;
    assert notificationsActionProvider != null;
    this.notificationsActionProvider = notificationsActionProvider;
    assert invitesAdapterProvider != null;
    this.invitesAdapterProvider = invitesAdapterProvider;
    assert newCircleActionProvider != null;
    this.newCircleActionProvider = newCircleActionProvider;
  }

  @Override
  public GroupDetailsAdapter get() {
    // Builds the adapter first, calling the nine providers in argument order, then hands it to
    // MembersInjectors.injectMembers, which runs the injector on that instance and returns it.
    // Member injection therefore always follows the constructor, so injected members are not yet
    // set while the constructor runs.
    return MembersInjectors.injectMembers(
        membersInjector,
        new GroupDetailsAdapter(
            groupIdProvider.get(),
            applicationProvider.get(),
            membersAdapterProvider.get(),
            albumActionProvider.get(),
            leaveCircleDialogProvider.get(),
            imageSliderProvider.get(),
            notificationsActionProvider.get(),
            invitesAdapterProvider.get(),
            newCircleActionProvider.get()));
  }

  /**
   * Public entry point that stands in for the private constructor and passes the same providers in
   * the same order.
   */
  public static Factory<GroupDetailsAdapter> create(
      MembersInjector<GroupDetailsAdapter> membersInjector,
      Provider<GroupDetailsAdapter.GroupIdProvider> groupIdProvider,
      Provider<FamilonetApplication> applicationProvider,
      Provider<GroupDetailsAdapterMembers.MemberActions> membersAdapterProvider,
      Provider<GroupDetailsAdapter.HeaderRightActions> albumActionProvider,
      Provider<GroupDetailsAdapter.LeaveGroupActions> leaveCircleDialogProvider,
      Provider<ImageGridAdapter.OnImageClickListener> imageSliderProvider,
      Provider<GroupDetailsAdapter.NotificationHistoryActions> notificationsActionProvider,
      Provider<GroupDetailsAdapterInvites.InvitationActions> invitesAdapterProvider,
      Provider<GroupDetailsAdapter.AddMemberActionHandler> newCircleActionProvider) {
    return new GroupDetailsPresenterFactory(
        membersInjector,
        groupIdProvider,
        applicationProvider,
        membersAdapterProvider,
        albumActionProvider,
        leaveCircleDialogProvider,
        imageSliderProvider,
        notificationsActionProvider,
        invitesAdapterProvider,
        newCircleActionProvider);
  }

}
