/*
 * Draws the image as a circle. onDraw turns the current drawable into a bitmap, masks it to the
 * largest circle that fits, draws it at an offset, then adds the parent's press highlight. onDraw
 * does not call super.onDraw, so this replaces the normal image drawing. The diameter and offsets
 * are written to the parent's protected fields, which subclasses read after drawing.
 */
package net.zalmevex.android.ui.widget.imageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.graphics.drawable.shapes.Shape;
import android.util.AttributeSet;

import net.zalmevex.android.persistance.imagecache.ImageUtil;

/**
 * The Rounded selectable image view.
 *
 * @see net.zalmevex.android.ui.widget.imageview.SelectableImageView
 */
public class RoundedImageView extends SelectableImageView {

    public RoundedImageView(Context context) {
        this(context, null);
    }

    public RoundedImageView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    protected Shape getStateDrawableShape() {
        // Ignores the shape set in XML, so the press highlight is always an oval that matches the
        // circle.
        return new OvalShape();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        // Nothing is drawn until a drawable exists and the view has a size.
        if (drawable == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        if (drawable instanceof TransitionDrawable) {
            TransitionDrawable transitionDrawable = (TransitionDrawable) drawable;
            // For a two-layer cross-fade, only the target layer is drawn, and only when it is a
            // bitmap; other transitions draw nothing.
            if (transitionDrawable.getNumberOfLayers() == 2) {
                drawable = transitionDrawable.getDrawable(1);
                if (drawable != null && drawable instanceof BitmapDrawable) {
                    Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                    drawCircularBitmap(canvas, bitmap);
                    // draw selections
                    drawSelection(canvas);
                }
            }
        } else {
            Bitmap bitmap = ImageUtil.drawableToBitmap(drawable);
            drawCircularBitmap(canvas, bitmap);
            // draw selections
            drawSelection(canvas);
        }
    }

    private void drawCircularBitmap(Canvas canvas1, Bitmap cropBitmap) {

        final int color = Color.parseColor("#BAB399");

        // Works on a mutable ARGB copy, so scaling and masking leave the drawable's own bitmap
        // untouched.
        Bitmap inputBitmap = cropBitmap.copy(Bitmap.Config.ARGB_8888, true);
        final int width = getWidth();
        final int height = getHeight();

        // A portrait view puts the circle at the bottom edge, a landscape view centres it; for
        // example, 100×150 gives diameter 100 and offsetY 50, and 200×100 gives diameter 100 and
        // offsetX 50.
        if (width < height) {
            diameter = width;
            offsetX = 0;
            offsetY = height - width;
        } else {
            diameter = height;
            offsetX = (width - height) / 2;
            offsetY = 0;
        }

        // Scaled to a square of side diameter, so a non-square source is stretched.
        if (!(inputBitmap.getWidth() == diameter && inputBitmap.getHeight() == diameter)) {
            inputBitmap = Bitmap.createScaledBitmap(inputBitmap, diameter, diameter, false);
        }
        Bitmap output = Bitmap.createBitmap(inputBitmap.getWidth(),
                inputBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, inputBitmap.getWidth(), inputBitmap.getHeight());
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);
        canvas.drawARGB(0, 0, 0, 0);

        paint.setColor(color);
        canvas.drawCircle(inputBitmap.getWidth() / 2, inputBitmap.getHeight() / 2,
                inputBitmap.getWidth() / 2, paint);

        // SRC_IN keeps the image only where the circle is opaque; the circle's own colour never
        // shows, only its shape.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(inputBitmap, rect, rect, paint);

        canvas1.drawBitmap(output, offsetX, offsetY, null);
    }


}
