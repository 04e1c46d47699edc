/*
 * Lets the user cut part of a picture and returns the result. onCreate loads a scaled bitmap from
 * the given Uri; if that fails it shows a toast and returns RESULT_CANCELED. Otherwise a CropView
 * keeps the crop rectangle in bitmap coordinates and maps it to the screen with a fit-center scale
 * and offset, so touches are converted back before they change it. Saving cuts the bitmap on the
 * main thread, writes the file in the background through BitmapUtils.runWithProgressDialog, then
 * posts back to the handler to set the result and finish.
 */
package net.zalmevex.android.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

import net.zalmevex.android.beta.R;
import net.zalmevex.android.logging.Logger;
import net.zalmevex.android.ui.ImageSaver;
import net.zalmevex.android.ui.imagepicker.ImagePicker;
import net.zalmevex.android.ui.profile.MonitoredActivity;
import net.zalmevex.android.util.common.AppUtils;
import net.zalmevex.android.util.common.image.BitmapUtils;

/**
 * Crops the picture given as a Uri string under "image-path". The cut is written as a JPEG into
 * the cache "crop" folder under the source's last path segment (where ImagePicker.deleteCroppedFile
 * looks) and its file Uri returned under "image-path". "aspectX"/"aspectY" above 0 fix the ratio;
 * "actionbar_title_save" is the label of the save button.
 */
public class CropImageActivity extends MonitoredActivity {

    /**
     * The same key carries the source Uri string in and the file Uri of the cut out.
     */
    private static final String IMAGE_PATH = "image-path";

    /**
     * Created with the activity on the main thread, so the posts from the background save run
     * there.
     */
    private final Handler handler = new Handler();
    private Uri sourceUri;
    private CropView cropView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop_image);

        final Intent intent = getIntent();
        sourceUri = Uri.parse(intent.getStringExtra(IMAGE_PATH));
        Bitmap bitmap = null;
        // Any failure while loading is logged and treated like a null bitmap below.
        try {
            bitmap = ImagePicker.loadScaledBitmap(this, sourceUri);
        } catch (Exception e) {
            Logger.error(e, e.getMessage());
        }
        if (bitmap == null) {
            Toast.makeText(this, R.string.crop_image_error, Toast.LENGTH_LONG).show();
            setResult(RESULT_CANCELED);
            finish();
            return;
        }

        // Missing aspect extras default to 0, which leaves the ratio free.
        cropView = new CropView(this, bitmap, intent.getIntExtra("aspectX", 0), intent.getIntExtra("aspectY", 0));
        ((FrameLayout) findViewById(R.id.crop_image_container)).addView(cropView);

        final Button save = (Button) findViewById(R.id.crop_image_save);
        // The extra is a string resource id; without it the default save label is used.
        save.setText(intent.getIntExtra("actionbar_title_save", R.string.actionbar_title_save));
        save.setOnClickListener(v -> saveCrop());
        findViewById(R.id.crop_image_cancel).setOnClickListener(v -> {
            setResult(RESULT_CANCELED);
            finish();
        });
    }

    private void saveCrop() {
        // The cut is taken before the background work starts, so later touches on the view cannot
        // change the saved image.
        final Bitmap cropped = cropView.crop();
        // A Uri without a path segment falls back to "image.jpg"; a later cut from a source with
        // the same name writes to the same file.
        final String name = sourceUri.getLastPathSegment() != null ? sourceUri.getLastPathSegment() : "image.jpg";
        final File file = new File(AppUtils.getCacheDirectoryPath(this) + File.separator + "crop", name);
        BitmapUtils.runWithProgressDialog(this, getString(R.string.crop_image_saving), () -> {
            boolean saved = false;
            try {
                // The result of mkdirs is not checked; only saveJpeg's return value or its
                // IOException decides success.
                file.getParentFile().mkdirs();
                saved = ImageSaver.saveJpeg(file, cropped);
            } catch (IOException e) {
                Logger.error(e, e.getMessage());
            }
            // Copied into a final local so the posted lambda can read it.
            final boolean success = saved;
            // The result is set and the activity finished on the main thread, after the background
            // write.
            handler.post(() -> {
                if (success) {
                    setResult(RESULT_OK, new Intent().putExtra(IMAGE_PATH, Uri.fromFile(file)));
                } else {
                    Toast.makeText(this, R.string.crop_image_error, Toast.LENGTH_LONG).show();
                    setResult(RESULT_CANCELED);
                }
                finish();
            });
        }, handler);
    }

    /**
     * Shows the bitmap fitted into the view with the crop frame on top. Dragging inside the frame
     * moves it, dragging its lower right corner resizes it (keeping the ratio when one is fixed).
     */
    private static final class CropView extends View {
        /**
         * Gesture state set on ACTION_DOWN: NONE ignores the rest of the gesture, MOVE shifts the
         * frame, RESIZE drags its lower right corner.
         */
        private static final int NONE = 0;
        private static final int MOVE = 1;
        private static final int RESIZE = 2;

        private final Bitmap bitmap;
        private final int aspectX;
        private final int aspectY;
        /** In bitmap coordinates. */
        private final RectF crop = new RectF();
        /**
         * The bitmap's rectangle in view coordinates after fitting, set in onSizeChanged.
         */
        private final RectF shown = new RectF();
        private final Paint dimPaint = new Paint();
        private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final float touchSize;
        /**
         * View pixels per bitmap pixel; 1 until onSizeChanged first runs.
         */
        private float scale = 1;
        private int mode = NONE;
        private float lastX;
        private float lastY;

        CropView(Context context, Bitmap bitmap, int aspectX, int aspectY) {
            super(context);
            this.bitmap = bitmap;
            this.aspectX = aspectX;
            this.aspectY = aspectY;
            // 32dp serves both as the grab distance around the corner and as the smallest
            // on-screen frame size.
            touchSize = AppUtils.dpToPixels(context.getResources(), 32);
            dimPaint.setColor(0x99000000);
            framePaint.setColor(Color.WHITE);
            framePaint.setStyle(Paint.Style.STROKE);
            framePaint.setStrokeWidth(AppUtils.dpToPixels(context.getResources(), 2));

            final float width = bitmap.getWidth();
            final float height = bitmap.getHeight();
            // The first frame is centered at 80% of each side, narrowed to the ratio if one is
            // set. For example, a 1000x500 bitmap with 1:1 gives min(800, 400) = 400 by 400,
            // placed at (300, 50, 700, 450).
            float cropWidth = width * 0.8f;
            float cropHeight = height * 0.8f;
            if (aspectX > 0 && aspectY > 0) {
                cropWidth = Math.min(cropWidth, cropHeight * aspectX / aspectY);
                cropHeight = cropWidth * aspectY / aspectX;
            }
            crop.set((width - cropWidth) / 2, (height - cropHeight) / 2, (width + cropWidth) / 2, (height + cropHeight) / 2);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            // Fit-center. For example, a 1000x500 bitmap in a 500x500 view gives scale min(0.5, 1)
            // = 0.5, so shown is 500x250 with top (500 - 250) / 2 = 125.
            scale = Math.min((float) w / bitmap.getWidth(), (float) h / bitmap.getHeight());
            final float left = (w - bitmap.getWidth() * scale) / 2;
            final float top = (h - bitmap.getHeight() * scale) / 2;
            shown.set(left, top, left + bitmap.getWidth() * scale, top + bitmap.getHeight() * scale);
        }

        private RectF shownCrop() {
            // Maps the crop rectangle from bitmap coordinates into view coordinates.
            return new RectF(shown.left + crop.left * scale, shown.top + crop.top * scale,
                    shown.left + crop.right * scale, shown.top + crop.bottom * scale);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawBitmap(bitmap, null, shown, null);
            final RectF frame = shownCrop();
            // Four dim bands lie above, below, left and right of the frame. The side bands span
            // only the frame's height, so no area is darkened twice.
            canvas.drawRect(shown.left, shown.top, shown.right, frame.top, dimPaint);
            canvas.drawRect(shown.left, frame.bottom, shown.right, shown.bottom, dimPaint);
            canvas.drawRect(shown.left, frame.top, frame.left, frame.bottom, dimPaint);
            canvas.drawRect(frame.right, frame.top, shown.right, frame.bottom, dimPaint);
            canvas.drawRect(frame, framePaint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    final RectF frame = shownCrop();
                    // The corner is tested before the inside test, so a touch within touchSize of
                    // the corner, even inside the frame, resizes rather than moves.
                    if (Math.abs(event.getX() - frame.right) < touchSize && Math.abs(event.getY() - frame.bottom) < touchSize) {
                        mode = RESIZE;
                    } else if (frame.contains(event.getX(), event.getY())) {
                        mode = MOVE;
                    } else {
                        mode = NONE;
                    }
                    lastX = event.getX();
                    lastY = event.getY();
                    // Returning false for a touch outside the frame means the rest of that gesture
                    // is not delivered to this view.
                    return mode != NONE;
                case MotionEvent.ACTION_MOVE:
                    // Screen deltas divided by scale become bitmap units. The last position is
                    // updated on every move, so each delta is incremental.
                    final float dx = (event.getX() - lastX) / scale;
                    final float dy = (event.getY() - lastY) / scale;
                    lastX = event.getX();
                    lastY = event.getY();
                    if (mode == MOVE) {
                        move(dx, dy);
                    } else if (mode == RESIZE) {
                        resize(dx, dy);
                    }
                    invalidate();
                    return true;
                // Up, cancel and other actions end the gesture.
                default:
                    mode = NONE;
                    return true;
            }
        }

        private void move(float dx, float dy) {
            // The shift is clamped so the frame stays inside the bitmap: it can move left by at
            // most crop.left and right by at most the space past crop.right.
            dx = Math.max(-crop.left, Math.min(dx, bitmap.getWidth() - crop.right));
            dy = Math.max(-crop.top, Math.min(dy, bitmap.getHeight() - crop.bottom));
            crop.offset(dx, dy);
        }

        private void resize(float dx, float dy) {
            // The minimum size is touchSize on screen, converted into bitmap units.
            final float minSize = touchSize / scale;
            // Left and top stay fixed; only right and bottom move, and they are limited by the
            // bitmap's right and bottom edges.
            float width = Math.max(minSize, Math.min(crop.width() + dx, bitmap.getWidth() - crop.left));
            float height = Math.max(minSize, Math.min(crop.height() + dy, bitmap.getHeight() - crop.top));
            if (aspectX > 0 && aspectY > 0) {
                // With a ratio, width is also capped so the derived height fits below top. For
                // example, 4:3 with top 100 in a 400-high bitmap allows a width of at most 300 * 4
                // / 3 = 400, giving a height of 300.
                width = Math.min(width, (bitmap.getHeight() - crop.top) * aspectX / aspectY);
                height = width * aspectY / aspectX;
            }
            crop.right = crop.left + width;
            crop.bottom = crop.top + height;
        }

        Bitmap crop() {
            final int left = Math.round(crop.left);
            final int top = Math.round(crop.top);
            // Rounding can run a pixel past the edge, so width and height are clamped to what
            // remains and kept at least 1, which createBitmap needs. For example, left 700 and
            // width 300.6 in a 1000-wide bitmap give min(301, 300) = 300.
            final int width = Math.max(1, Math.min(Math.round(crop.width()), bitmap.getWidth() - left));
            final int height = Math.max(1, Math.min(Math.round(crop.height()), bitmap.getHeight() - top));
            return Bitmap.createBitmap(bitmap, left, top, width, height);
        }
    }
}
