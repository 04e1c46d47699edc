/*
 * Frame that inflates an image view and a progress bar, and swaps the spinner for the image on any
 * set-image call. An optional XML attribute picks the inner view's scale type by index into a
 * fixed table. The inner view can be replaced at runtime and keeps its scale type.
 */
package net.zalmevex.android.ui.widget.imageview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.ProgressBar;

import net.zalmevex.android.AppAttr;
import net.zalmevex.android.beta.R;

public class RegularImageStoreImageView extends ImageStoreImageView {

    /**
     * Order matters: the attribute's integer value indexes this table, so 0 means MATRIX and 6
     * means CENTER_CROP, and the value must lie in 0–7.
     */
    private static final ImageView.ScaleType[] scaleTypes = {
            ImageView.ScaleType.MATRIX,
            ImageView.ScaleType.FIT_XY,
            ImageView.ScaleType.FIT_START,
            ImageView.ScaleType.FIT_CENTER,
            ImageView.ScaleType.FIT_END,
            ImageView.ScaleType.CENTER,
            ImageView.ScaleType.CENTER_CROP,
            ImageView.ScaleType.CENTER_INSIDE
    };

    private ImageView imageView;
    private ProgressBar progressBar;

    public RegularImageStoreImageView(Context context) {
        this(context, null);
    }

    public RegularImageStoreImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // In the layout editor preview nothing is inflated, so both children stay null.
        if (!isInEditMode()) {
            removeAllViews();
            LayoutInflater.from(context).inflate(R.layout.imagestore_imageview, this, true);
            this.imageView = (ImageView) findViewById(R.id.imagestore_imageview);
            this.progressBar = (ProgressBar) findViewById(R.id.imagestore_imageview_progress);
            // init attributes
            TypedArray array = context.obtainStyledAttributes(attrs, AppAttr.Styleable.ImageStoreImageView);
            try {
                // Gives -1 when the attribute is absent, which keeps the inflated view's own scale
                // type.
                int index = array.getInt(0, -1);
                if (index >= 0) {
                    imageView.setScaleType(scaleTypes[index]);
                }
            } finally {
                // Recycled in finally so the TypedArray is released even if the lookup throws.
                array.recycle();
            }
        }
    }

    @Override
    public ImageView getImageView() {
        return imageView;
    }

    public void setImageView(ImageView imageView) {
        if (this.imageView != null) {
            // Copies the current scale type onto the replacement before the old view is removed.
            imageView.setScaleType(this.imageView.getScaleType());
            removeView(this.imageView);
        }
        this.imageView = imageView;
        // Index 0 makes the new view the first child, so it draws beneath the progress bar.
        addView(this.imageView, 0);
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
        // Every set-image call passes through here first and hides the spinner even when no image
        // view exists.
        progressBar.setVisibility(GONE);
        if (imageView != null) {
            imageView.setVisibility(VISIBLE);
        }
    }
}
