/*
 * Notification-history action that starts NotificationcenterActivity from the details activity; it
 * uses only the host and reads no circle state.
 */
package net.zalmevex.android.group.detail;

import net.zalmevex.android.notificationcenter.NotificationcenterActivity;

final class OpenNotificationsAction implements GroupDetailsAdapter.NotificationHistoryActions {
  private final GroupDetailsActivity.ActionHost host;

  @Override
  public void call() {
    NotificationcenterActivity.start(host.activity);
  }

  OpenNotificationsAction(GroupDetailsActivity.ActionHost host) {
    this.host = host;
  }
}
