/*
 * Click handler for one image cell. It keeps the adapter, the cell's SquareImageView and its
 * ImageModel, and on a click it forwards the view and the model to the adapter's listener.
 */
package net.zalmevex.android.group.detail;

import android.view.View;

import net.zalmevex.android.model.ImageModel;
import net.zalmevex.android.ui.widget.imageview.SquareImageView;

final class ImageClickListener implements View.OnClickListener {
  private final ImageGridAdapter adapter;
  private final SquareImageView imageView;
  private final ImageModel model;

  private ImageClickListener(ImageGridAdapter adapter, SquareImageView imageView, ImageModel model) {
    this.adapter = adapter;
    this.imageView = imageView;
    this.model = model;
  }

  public static View.OnClickListener create(
      ImageGridAdapter adapter,
      SquareImageView imageView,
      ImageModel model) {
    return new ImageClickListener(adapter, imageView, model);
  }

  @Override
  public void onClick(View view) {
    // The listener is read from the adapter at click time rather than at creation, so it uses
    // whichever listener the adapter holds at that moment.
    adapter.listener.onImageClick(imageView, model);
  }
}
