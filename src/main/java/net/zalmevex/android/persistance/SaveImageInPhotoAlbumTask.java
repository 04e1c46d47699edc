/*
 * Saves a bitmap as a JPEG under a fixed folder in external storage, off the UI thread, then
 * reports success back on the UI thread. doInBackground builds the target file, writes it through
 * ImageSaver and returns its absolute path, or an empty string if the write fails or throws.
 * onPostExecute treats a non-empty path as success, asks the media scanner to index that file, and
 * then notifies the optional callback. The constructor's application context, bitmap, id and
 * callback are kept unchanged for the single run of the task.
 */
package net.zalmevex.android.persistance;

import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.TextUtils;

import net.zalmevex.android.logging.Logger;

import java.io.File;

import net.zalmevex.android.FamilonetApplication;
import net.zalmevex.android.ui.ImageSaver;

public class SaveImageInPhotoAlbumTask extends AsyncTask<Void, Void, String> {

    /**
     * Folder name created directly under the external storage root; every saved image goes here.
     */
    private static final String IMAGES_SUBDIR = "Familonet Images";

    private final String imageModelId;
    private final Bitmap bmp;
    private final SaveImageTaskCallback callback;
    private final FamilonetApplication familonetApplication;

    public SaveImageInPhotoAlbumTask(FamilonetApplication familonetApplication, Bitmap bmp, String imageModelId, SaveImageTaskCallback callback) {
        this.bmp = bmp;
        this.imageModelId = imageModelId;
        this.callback = callback;
        this.familonetApplication = familonetApplication;
    }

    @Override
    protected String doInBackground(Void... params) {
        // folder for the images
        File file = new File(Environment.getExternalStorageDirectory(), IMAGES_SUBDIR);
        // mkdir creates only this one level, and its result is not checked; a failed create shows
        // up later as a failed write.
        if (!file.exists()) {
            file.mkdir();
        }

        // path to the image
        final File imageFile = new File(file.getAbsolutePath() + File.separator + imageModelId + ".jpg");

        // write the bitmap and return the absolute path of the image
        try {
            // The empty string returned below is the failure signal that onPostExecute checks with
            // TextUtils.isEmpty.
            if (ImageSaver.saveJpeg(imageFile, bmp)) {
                return imageFile.getAbsolutePath();
            }
        } catch (Exception e) {
            Logger.error(e, e.getMessage());
        }
        return "";
    }

    @Override
    protected void onPostExecute(final String result) {
        // Runs on the UI thread; success means a non-empty path came back from doInBackground.
        boolean success = !TextUtils.isEmpty(result);
        if (success) {
            // make the file visible to gallery apps
            MediaScannerConnection.scanFile(familonetApplication, new String[]{result}, null,
                    new MediaScannerConnection.MediaScannerConnectionClient() {
                        @Override
                        public void onMediaScannerConnected() {
                        }

                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                        }
                    });
        }
        // The callback is optional and is told the outcome whether or not the save worked.
        if (callback != null) {
            callback.onSaveFinished(success);
        }
    }

    /**
     * Callback used when the image is saved.
     */
    public interface SaveImageTaskCallback {

        public void onSaveFinished(boolean success);
    }

}
