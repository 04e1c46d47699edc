/*
 * Dagger factory that returns a new OpenAlbumAction over the shared ActionHost on each get call,
 * passed through Preconditions.checkNotNull; create stores the host.
 */
package net.zalmevex.android.group.detail;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AlbumActionFactory implements Factory<GroupDetailsAdapter.HeaderRightActions> {
  private final GroupDetailsActivity.ActionHost host;

  @Override
  public GroupDetailsAdapter.HeaderRightActions get() {
    return (GroupDetailsAdapter.HeaderRightActions) Preconditions.checkNotNull(
        new OpenAlbumAction(host),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  private AlbumActionFactory(GroupDetailsActivity.ActionHost host) {
    // This check runs only with assertions enabled; otherwise a null host is stored and fails only
    // when an action uses it.
    assert host != null;
    this.host = host;
  }

  public static Factory<GroupDetailsAdapter.HeaderRightActions> create(
      GroupDetailsActivity.ActionHost host) {
    return new AlbumActionFactory(host);
  }

}
