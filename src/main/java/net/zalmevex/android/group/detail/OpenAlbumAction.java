/*
 * Header action that starts AlbumActivity from the details activity; it holds only the shared host
 * and keeps no state of its own.
 */
package net.zalmevex.android.group.detail;

import net.zalmevex.android.activities.AlbumActivity;

final class OpenAlbumAction implements GroupDetailsAdapter.HeaderRightActions {
  private final GroupDetailsActivity.ActionHost host;

  @Override
  public void call() {
    AlbumActivity.start(host.activity);
  }

  OpenAlbumAction(GroupDetailsActivity.ActionHost host) {
    this.host = host;
  }
}
