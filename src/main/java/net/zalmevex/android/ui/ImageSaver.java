/*
 * Holds the activity, bitmap and image model for one save, plus a progress dialog slot that the
 * finish callback clears. Its static helper writes a bitmap to a file as JPEG.
 */
package net.zalmevex.android.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import net.zalmevex.android.model.ImageModel;

public final class ImageSaver {

    public final Activity activity;
    public final ImageModel image;
    public final Bitmap bitmap;

    /**
     * The constructor leaves this null. SaveImageFinishedCallback dismisses it and then sets it
     * back to null, so it must be set before that callback runs.
     */
    public ProgressDialog progressDialog;

    public ImageSaver(Activity activity, Bitmap bitmap, ImageModel imageModel) {
        this.activity = activity;
        this.image = imageModel;
        this.bitmap = bitmap;
    }

    /**
     * Compresses at quality 90 and returns compress()'s result. The stream is closed in finally
     * even if compress or flush throws, and opening the file can throw IOException before anything
     * is written.
     */
    public static boolean saveJpeg(File plain, Bitmap bitmap) throws IOException {
        final FileOutputStream outputStream = new FileOutputStream(plain);
        final boolean success;
        try {
            success = bitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
            outputStream.flush();
        } finally {
            outputStream.close();
        }

        return success;
    }
}
