/*
 * Dagger factory that returns a new OpenImageSliderAction over the shared ActionHost on each get
 * call, passed through Preconditions.checkNotNull; create stores the host.
 */
package net.zalmevex.android.group.detail;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ImageSliderFactory implements Factory<ImageGridAdapter.OnImageClickListener> {
  private final GroupDetailsActivity.ActionHost host;

  @Override
  public ImageGridAdapter.OnImageClickListener get() {
    return (ImageGridAdapter.OnImageClickListener) Preconditions.checkNotNull(
        new OpenImageSliderAction(host),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  private ImageSliderFactory(GroupDetailsActivity.ActionHost host) {
    // This check runs only with assertions enabled; otherwise a null host is stored and fails only
    // when an image is clicked.
    assert host != null;
    this.host = host;
  }

  public static Factory<ImageGridAdapter.OnImageClickListener> create(
      GroupDetailsActivity.ActionHost host) {
    return new ImageSliderFactory(host);
  }

}
