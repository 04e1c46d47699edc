/*
 * Supplies the group id by reading the activity's circle field on every call, so it reflects
 * whichever circle the activity holds then.
 */
package net.zalmevex.android.group.detail;

final class CurrentGroupIdProvider implements GroupDetailsAdapter.GroupIdProvider {
  private final GroupDetailsActivity.ActionHost host;

  @Override
  public String getGroupId() {
    return host.activity.circle.getId();
  }

  CurrentGroupIdProvider(GroupDetailsActivity.ActionHost host) {
    this.host = host;
  }
}
