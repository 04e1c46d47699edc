/*
 * Adapts ImagePicker's callback to the avatar fragment's listener. It passes the image model and
 * error on to onImageUploaded and drops the bitmap, and does nothing when no listener is set.
 */
package net.zalmevex.android.fragments;

import android.graphics.Bitmap;

import net.zalmevex.android.api.FamilonetException;
import net.zalmevex.android.model.ImageModel;
import net.zalmevex.android.ui.imagepicker.ImagePicker;

final class ImageResultForwarder implements ImagePicker.ImagePickerCallback {

    private final AvatarPickerFragment fragment;

    ImageResultForwarder(final AvatarPickerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onImagePicked(
            final ImageModel image,
            final Bitmap bitmap,
            final FamilonetException error) {

        if (fragment.listener != null) {
            fragment.listener.onImageUploaded(image, error);
        }
    }
}
