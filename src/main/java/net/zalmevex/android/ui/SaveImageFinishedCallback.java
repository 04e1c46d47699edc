/*
 * Completion callback for a photo album save. It closes and clears the progress dialog held by the
 * ImageSaver, then shows a long toast reporting success or failure.
 */
package net.zalmevex.android.ui;

import android.widget.Toast;

import net.zalmevex.android.beta.R;
import net.zalmevex.android.persistance.SaveImageInPhotoAlbumTask;

public final class SaveImageFinishedCallback implements SaveImageInPhotoAlbumTask.SaveImageTaskCallback {
    private final ImageSaver holder;

    public static SaveImageInPhotoAlbumTask.SaveImageTaskCallback
    create(ImageSaver saver) {
        return new SaveImageFinishedCallback(saver);
    }

    private SaveImageFinishedCallback(ImageSaver holder) {
        this.holder = holder;
    }

    @Override
    public void onSaveFinished(boolean success) {
        // progressDialog must be non-null here. Clearing it afterwards drops the holder's
        // reference to the closed dialog.
        holder.progressDialog.dismiss();
        holder.progressDialog = null;

        Toast.makeText(holder.activity, success ? R.string.save_image_success : R.string.save_image_error, Toast.LENGTH_LONG).show();
    }
}
