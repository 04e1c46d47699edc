/*
 * Dagger factory that supplies the notification history handler as an OpenNotificationsAction
 * built from the module.
 */
package net.zalmevex.android.group.detail;

import static dagger.internal.Preconditions.checkNotNull;

import dagger.internal.Factory;

public final class NotificationHistoryFactory
    implements Factory<GroupDetailsAdapter.NotificationHistoryActions> {
  private final GroupDetailsActivity.GroupDetailsModule module;

  @Override
  public GroupDetailsAdapter.NotificationHistoryActions get() {
    // Returns a new OpenNotificationsAction per call. The value comes straight from a
    // constructor, so the null check cannot fail.
    return (GroupDetailsAdapter.NotificationHistoryActions) checkNotNull(
        new OpenNotificationsAction(module),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Instances come only from create(). The assert checks the module only when assertions are
   * enabled; otherwise a null module is passed on to each OpenNotificationsAction.
   */
  private NotificationHistoryFactory(GroupDetailsActivity.GroupDetailsModule module) {
    assert module != null;
    this.module = module;
  }

  public static Factory<GroupDetailsAdapter.NotificationHistoryActions> create(
      GroupDetailsActivity.GroupDetailsModule module) {
    return new NotificationHistoryFactory(module);
  }
}
