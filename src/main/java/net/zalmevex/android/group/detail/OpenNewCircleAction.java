/*
 * Add-member handler that starts NewCircleActivity with the current circle's id, read when the
 * action runs, and passes 100 as the third argument of start.
 */
package net.zalmevex.android.group.detail;

import net.zalmevex.android.activities.NewCircleActivity;

final class OpenNewCircleAction implements GroupDetailsAdapter.AddMemberActionHandler {
  private final GroupDetailsActivity.ActionHost host;

  @Override
  public void call() {
    NewCircleActivity.start(host.activity, host.activity.circle.getId(), 100);
  }

  OpenNewCircleAction(GroupDetailsActivity.ActionHost host) {
    this.host = host;
  }
}
