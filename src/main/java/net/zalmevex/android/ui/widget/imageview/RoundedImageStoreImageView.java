/*
 * Loading frame for a circular, selectable image. It inflates a layout whose inner view is a
 * RoundedImageView. Any set-image call hides the progress bar and reveals that view. It also
 * forwards the selectable flag, so the press highlight can be switched off.
 */
package net.zalmevex.android.ui.widget.imageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ProgressBar;

import net.zalmevex.android.beta.R;

public class RoundedImageStoreImageView extends ImageStoreImageView {

    private RoundedImageView imageView;
    private ProgressBar progressBar;

    public RoundedImageStoreImageView(Context context) {
        this(context, null);
    }

    public RoundedImageStoreImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // In the layout editor nothing is inflated, so the image view and progress bar stay null.
        if (!isInEditMode()) {
            setupLayout(context);
        }
    }

    /**
     * Set the image selectable or not
     */
    public void setSelectable(boolean selectable) {
        if (imageView != null) {
            // The image view is null only when construction skipped inflation in edit mode.
            imageView.setSelectable(selectable);
        }
    }

    private void setupLayout(Context context) {
        removeAllViews();
        // Attaching to the root adds the layout's children directly to this frame, so they can
        // then be found by id.
        LayoutInflater.from(context).inflate(R.layout.imagestore_rounded_imageview, this, true);
        this.imageView = (RoundedImageView) findViewById(R.id.imagestore_imageview);
        this.progressBar = (ProgressBar) findViewById(R.id.imagestore_imageview_progress);
    }

    @Override
    public RoundedImageView getImageView() {
        // Returns the concrete rounded type so callers can reach its selection methods.
        return imageView;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        showContent();
        if (imageView != null) {
            imageView.setImageDrawable(drawable);
        }
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        showContent();
        if (imageView != null) {
            imageView.setImageBitmap(bitmap);
        }
    }

    @Override
    public void setImageResource(int resId) {
        showContent();
        if (imageView != null) {
            imageView.setImageResource(resId);
        }
    }

    private void showContent() {
        // GONE removes the spinner from layout, so the image takes its space.
        progressBar.setVisibility(GONE);
        if (imageView != null) {
            imageView.setVisibility(VISIBLE);
        }
    }
}
