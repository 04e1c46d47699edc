/*
 * Lets the user pick an avatar and reports the outcome through the public ImageCallback listener.
 * One ImagePicker is created lazily, either on attach or when the base class asks for it, and its
 * results reach the listener through an ImageResultForwarder. A picked URI is handed to the picker
 * and reported through onUriPicked, and upload results arrive through onImageUploaded, where the
 * error argument carries any failure.
 */
package net.zalmevex.android.fragments;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;

import net.zalmevex.android.api.FamilonetException;
import net.zalmevex.android.model.ImageModel;
import net.zalmevex.android.ui.imagepicker.ImagePicker;

public class AvatarPickerFragment extends PickPictureFragment {

    // ----- LIFECYCLE -----

    public static AvatarPickerFragment newInstance() {
        return new AvatarPickerFragment();
    }

    public interface ImageCallback {

        void onUriPicked(final Uri imageUri);

        void onImageUploaded(
                final ImageModel uploadedImage,
                final FamilonetException error);
    }

    /**
     * Creates the picker only once, so calls from both onAttach and createPictureHelper share one
     * instance and one forwarder.
     */
    private void initUploader(final Activity activity) {
        if (pictureHelper == null) {
            pictureHelper = new ImagePicker(activity);
            pictureHelper.callback = new ImageResultForwarder(this);
        }
    }

    @Override protected final void createPictureHelper() {
        initUploader(getActivity());
    }

    // ----- PUBLIC -----

    public ImageCallback listener;

    public final void handleUri(final Uri uri) {

        // The stored value is read back, and cropping starts only when it is non-null, so a null
        // uri stops here.
        setImageUri(uri);

        if (getImageUri() != null) {
            startCropActivity();
        }
    }

    // ----- OVERRIDE -----

    @Override public void onImageSelected(
            final Uri imageUri) {

        pictureHelper.setUri(imageUri);
        if (listener != null) listener.onUriPicked(imageUri);
    }

    @Override protected final void onImageReady(
            final ImageModel uploadedImage,
            final Bitmap imageBitmap,
            final FamilonetException error) {

        if (listener != null) listener.onImageUploaded(uploadedImage, error);
    }

    @Override public void onAttach(final Activity activity) {
        super.onAttach(activity);

        initUploader(activity);
    }
}
