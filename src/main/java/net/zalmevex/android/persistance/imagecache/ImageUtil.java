/*
 * Keeps one process-wide instance that turns the screen width into the pixel sizes used for image
 * formats. It hands out ImageSetting builders that share its application context and main-thread
 * handler. Callers get it through getInstance, start a request with loadWithUrl or loadWithId, and
 * finish it on the returned ImageSetting. It also holds the listener interface and transformation
 * enum those builders use, and a helper that turns a drawable into a bitmap.
 */
package net.zalmevex.android.persistance.imagecache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;

import net.zalmevex.android.util.common.AppUtils;

public final class ImageUtil {

    public interface ImageLoadListener {
        void onResourceReady(final Drawable drawable, final GlideAnimation<? super GlideDrawable> target);

        void onLoadFailed(final Exception e, final Drawable drawable);
    }

    public enum TransformationType {ROUNDED}

    private static ImageUtil INSTANCE;

    private final Context context;


    private final int pxDisplayFull;
    private final int pxDisplayHalf;
    private final int pxDisplayQuater;

    private final Handler uiHandler;

    public static ImageUtil getInstance(final Context context) {
        // Locking on the class means concurrent first calls build only one instance. The
        // application context is stored, so the singleton does not keep a caller's own context.
        synchronized (ImageUtil.class) {
            if (INSTANCE == null) {
                INSTANCE = new ImageUtil(context.getApplicationContext());
            }
        }

        return INSTANCE;
    }

    private ImageUtil(final Context context) {
        this.context = context;

        // Sizes are fixed at construction from the screen width. For example, 1080 px gives 1080,
        // 540 and 270, and integer division rounds down for widths that don't divide evenly.
        pxDisplayFull = AppUtils.getScreenSize(context).x;

        pxDisplayHalf = pxDisplayFull / 2;

        pxDisplayQuater = pxDisplayFull / 4;

        // Bound to the main looper, so posted loads run on the UI thread no matter which thread
        // created the instance.
        this.uiHandler = new Handler(Looper.getMainLooper());
    }

    public static Bitmap drawableToBitmap(final Drawable drawable) {

        if (drawable instanceof BitmapDrawable) {
            final BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            // A BitmapDrawable without a bitmap falls through to the drawing path below.
            if (bitmapDrawable.getBitmap() != null) {
                return bitmapDrawable.getBitmap();
            }
        }

        final Bitmap bitmap;
        // Drawables with no intrinsic size report a non-positive value, which Bitmap.createBitmap
        // rejects, so a minimal bitmap is used instead.
        if (drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888); // Single color bitmap will be created of 1x1 pixel
        } else {
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        }

        final Canvas canvas = new Canvas(bitmap);
        // Bounds are set to the whole canvas so the drawable fills it. This also changes the
        // drawable's own bounds.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    public final ImageSetting loadWithUrl(final String imageUrl) {
        return new ImageSetting(uiHandler, context, imageUrl, null);
    }

    public final ImageSetting loadWithUrl(final Uri imageUrl) {
        return new ImageSetting(uiHandler, context, imageUrl, null);
    }

    public final ImageSetting loadWithId(final String imageId) {
        // Passes an empty URL instead of null, so ImageSetting starts at DISPLAY_FULL and allows
        // the size setters.
        return new ImageSetting(uiHandler, context, "", imageId);
    }

    public final int getImageSize(final ImageFormat format) {
        switch (format) {
            case DISPLAY_FULL:
                return pxDisplayFull;
            case DISPLAY_HALF:
                return pxDisplayHalf;
            case THUMB:
                return pxDisplayQuater;
        }
        // FULL and any other format not listed return 0, which getGenericRequest reads as no size
        // override.
        return 0;
    }

}
