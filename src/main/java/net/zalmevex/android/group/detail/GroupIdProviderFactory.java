/*
 * Dagger factory that returns a new CurrentGroupIdProvider over the shared ActionHost on each get
 * call, passed through Preconditions.checkNotNull; create stores the host.
 */
package net.zalmevex.android.group.detail;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class GroupIdProviderFactory implements Factory<GroupDetailsAdapter.GroupIdProvider> {
  private final GroupDetailsActivity.ActionHost host;

  @Override
  public GroupDetailsAdapter.GroupIdProvider get() {
    return (GroupDetailsAdapter.GroupIdProvider) Preconditions.checkNotNull(
        new CurrentGroupIdProvider(host),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  private GroupIdProviderFactory(GroupDetailsActivity.ActionHost host) {
    // This check runs only with assertions enabled; otherwise a null host is stored and fails only
    // when the provider reads the group id.
    assert host != null;
    this.host = host;
  }

  public static Factory<GroupDetailsAdapter.GroupIdProvider> create(
      GroupDetailsActivity.ActionHost host) {
    return new GroupIdProviderFactory(host);
  }

}
