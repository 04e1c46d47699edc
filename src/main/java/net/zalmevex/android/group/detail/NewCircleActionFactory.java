/*
 * Dagger factory that returns a new OpenNewCircleAction over the shared ActionHost on each get
 * call, passed through Preconditions.checkNotNull; create stores the host.
 */
package net.zalmevex.android.group.detail;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class NewCircleActionFactory implements Factory<GroupDetailsAdapter.AddMemberActionHandler> {
  private final GroupDetailsActivity.ActionHost host;

  @Override
  public GroupDetailsAdapter.AddMemberActionHandler get() {
    return (GroupDetailsAdapter.AddMemberActionHandler) Preconditions.checkNotNull(
        new OpenNewCircleAction(host),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  private NewCircleActionFactory(GroupDetailsActivity.ActionHost host) {
    // This check runs only with assertions enabled; otherwise a null host is stored and fails only
    // when the add-member action runs.
    assert host != null;
    this.host = host;
  }

  public static Factory<GroupDetailsAdapter.AddMemberActionHandler> create(
      GroupDetailsActivity.ActionHost host) {
    return new NewCircleActionFactory(host);
  }

}
