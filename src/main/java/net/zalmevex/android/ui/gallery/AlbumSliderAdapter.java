/*
 * Builds one zoomable full-screen page per image and keeps each page's loaded bitmap by position
 * for the hosting activity. instantiateItem wraps a PhotoView in an image-store view and starts an
 * asynchronous load of the image's original size. On success or failure it stores the outcome in
 * bitmapCache and asks the listener to refresh its menu. Taps on any page toggle the action bar
 * through the same listener.
 */
package net.zalmevex.android.ui.gallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.HashMap;
import java.util.List;

import net.zalmevex.android.activities.AlbumSliderActivity;
import net.zalmevex.android.beta.R;
import net.zalmevex.android.model.ImageModel;
import net.zalmevex.android.persistance.imagecache.ImageUtil;
import net.zalmevex.android.ui.CodedLabel;
import net.zalmevex.android.ui.widget.imageview.ImageStoreImageView;
import net.zalmevex.android.ui.widget.imageview.RegularImageStoreImageView;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public final class AlbumSliderAdapter extends PagerAdapter {
  /**
   * When non-null, only the page whose position equals selection.code gets selection.label as its
   * shared-element transition name.
   */
  public CodedLabel selection;
  /**
   * Keyed by page position: a null value marks a failed load, and a missing key means the load has
   * not finished, so getBitmap returns null in both cases. Entries stay after destroyItem removes
   * the page.
   */
  public final HashMap<Integer, Bitmap> bitmapCache;
  public List<ImageModel> images;

  private final Context context;
  final AlbumSliderActivity.ActionBarListener listener;

  public AlbumSliderAdapter(final Context context, final List<ImageModel> images, final AlbumSliderActivity.ActionBarListener listener) {
    this.bitmapCache = new HashMap<>(images.size());
    this.images = images;
    this.context = context;
    this.listener = listener;
  }

  @Override
  public final Object instantiateItem(final ViewGroup container, final int position) {
    final RegularImageStoreImageView imageView = new RegularImageStoreImageView(context);
    imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    final PhotoView photoView = new PhotoView(context);
    final PhotoViewAttacher attacher = new PhotoViewAttacher(photoView);
    attacher.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
      @Override
      public final void onViewTap(final View view, final float x, final float y) {
        listener.toggleActionBar();
      }
    });

    imageView.setImageView(photoView);
    imageView.getImageView().setScaleType(ImageView.ScaleType.CENTER_INSIDE);

    if (selection != null && position == selection.code) {
      ViewCompat.setTransitionName(((ImageStoreImageView) imageView).getImageView(), selection.label);
    }

    ImageUtil.getInstance(context.getApplicationContext())
        .loadWithId(images.get(position).getId())
        .originalSize()
        .withDefault(R.drawable.default_avatar_user)
        .into(new ImageUtil.ImageLoadListener() {
          @Override
          public final void onResourceReady(final Drawable resource, final com.bumptech.glide.request.animation.GlideAnimation<? super com.bumptech.glide.load.resource.drawable.GlideDrawable> target) {
            imageView.setImageDrawable(resource);
            // The bitmap is stored before refreshMenu, so a menu refresh that calls
            // getBitmap(position) already sees it.
            bitmapCache.put(position, ImageUtil.drawableToBitmap(resource));
            listener.refreshMenu();
            // update() makes the attacher recompute its zoom state for the newly set drawable's
            // size.
            attacher.update();
          }

          @Override
          public final void onLoadFailed(final Exception e, final Drawable errorDrawable) {
            bitmapCache.put(position, null);
            imageView.setImageResource(R.drawable.image_placeholder);
            listener.refreshMenu();
            attacher.update();
          }
        });
    container.addView(imageView);
    return imageView;
  }

  @Override
  public final void destroyItem(final ViewGroup container, final int position, final Object object) {
    container.removeView((View) object);
  }

  @Override
  public final boolean isViewFromObject(final View view, final Object object) {
    // instantiateItem returns the page view itself as its key, so the key matches only its own
    // view.
    return view.equals(object);
  }

  @Override
  public final int getCount() {
    return images.size();
  }

  public final Bitmap getBitmap(final int position) {
    return bitmapCache.get(position);
  }

  public final ImageModel getImage(final int i) {
    return images.get(i);
  }
}
