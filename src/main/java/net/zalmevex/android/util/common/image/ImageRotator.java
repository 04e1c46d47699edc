/*
 * Turns a decoded bitmap upright using the EXIF orientation tag read from its file path. A matrix
 * is built for the tag value and a new transformed bitmap is made. On success the input bitmap is
 * recycled, so callers must use only the returned bitmap.
 */
package net.zalmevex.android.util.common.image;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;

import net.zalmevex.android.logging.Logger;

import java.io.IOException;

public final class ImageRotator {
    /**
     * Returns the input bitmap unchanged when the tag is 1 or missing, the value is unknown, or
     * reading fails.
     */
    public static Bitmap rotateBitmapByExif(String path, Bitmap bitmap) {
        try {
            int orientation = new ExifInterface(path).getAttributeInt("Orientation", 1);
            if (orientation != 1) {
                Matrix matrix = new Matrix();

                // Values 2 to 8 each map to a mirror, a rotation, or a rotation followed by a
                // horizontal flip; for example, 6 turns the image 90 degrees clockwise.
                switch (orientation) {
                    case 2:
                        matrix.setScale(-1, 1);
                        break;
                    case 3:
                        matrix.setRotate(180);
                        break;
                    case 4:
                        matrix.setRotate(180);
                        matrix.postScale(-1, 1);
                        break;
                    case 5:
                        matrix.setRotate(90);
                        matrix.postScale(-1, 1);
                        break;
                    case 6:
                        matrix.setRotate(90);
                        break;
                    case 7:
                        matrix.setRotate(-90);
                        matrix.postScale(-1, 1);
                        break;
                    case 8:
                        matrix.setRotate(-90);
                        break;
                    default:
                        return bitmap;
                }

                try {
                    Bitmap oldBitmap = bitmap;
                    // If allocation fails, bitmap keeps the original, unrecycled one, and that is
                    // returned.
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                    oldBitmap.recycle();
                } catch (OutOfMemoryError error) {
                    Logger.error(error, error.getMessage());
                }
            }
        } catch (IOException e) {
            Logger.error(e, e.getMessage());
        }
        return bitmap;
    }
}
