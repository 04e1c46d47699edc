/*
 * Abstract frame for an image that shows a loading indicator until the image arrives. Subclasses
 * inflate an inner image view and a progress bar, and send the set-image calls to that inner view.
 */
package net.zalmevex.android.ui.widget.imageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

@Deprecated
public abstract class ImageStoreImageView extends FrameLayout {

    public ImageStoreImageView(Context context) {
        super(context);
    }

    public ImageStoreImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageStoreImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Can be null when a subclass skipped inflation in the layout editor.
     */
    public abstract ImageView getImageView();
    public abstract void setImageDrawable(Drawable drawable);
    public abstract void setImageBitmap(Bitmap bitmap);
    public abstract void setImageResource(int resourceId);
}
