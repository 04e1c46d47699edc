/*
 * Loading frame around a SquareImageView. It inflates the square layout and keeps the spinner
 * visible until the first set-image call, which hides the spinner and shows the image.
 */
package net.zalmevex.android.ui.widget.imageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.ProgressBar;

import net.zalmevex.android.beta.R;

public class SquareImageStoreImageView extends ImageStoreImageView {

    private SquareImageView imageView;
    private ProgressBar progressBar;

    public SquareImageStoreImageView(Context context) {
        this(context, null);
    }

    public SquareImageStoreImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // In edit-mode previews nothing is inflated, so both child references stay null.
        if (!isInEditMode()) {
            setupLayout(context);
        }
    }

    private void setupLayout(Context context) {
        removeAllViews();
        LayoutInflater.from(context).inflate(R.layout.square_imagestore_imageview, this, true);
        // The image child in the inflated layout must be a SquareImageView, or this cast fails.
        this.imageView = (SquareImageView) findViewById(R.id.imagestore_imageview);
        this.progressBar = (ProgressBar) findViewById(R.id.imagestore_imageview_progress);
    }

    @Override
    public ImageView getImageView() {
        // Returned as a plain ImageView, unlike the rounded variant, which exposes its concrete
        // type.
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
        // GONE removes the spinner from layout, so the square image takes its space.
        progressBar.setVisibility(GONE);
        if (imageView != null) {
            imageView.setVisibility(VISIBLE);
        }
    }
}
