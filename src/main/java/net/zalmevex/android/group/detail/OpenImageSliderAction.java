/*
 * Image click handler that opens AlbumSliderActivity with a transition from the tapped view. It
 * passes the image and the activity's current circle, which is read at click time.
 */
package net.zalmevex.android.group.detail;

import android.widget.ImageView;

import net.zalmevex.android.activities.AlbumSliderActivity;
import net.zalmevex.android.model.ImageModel;

final class OpenImageSliderAction implements ImageGridAdapter.OnImageClickListener {
  private final GroupDetailsActivity.ActionHost host;

  @Override
  public void onImageClick(ImageView imageView, ImageModel image) {
    AlbumSliderActivity.startWithTransition(host.activity, image, host.activity.circle, imageView);
  }

  OpenImageSliderAction(GroupDetailsActivity.ActionHost host) {
    this.host = host;
  }
}
