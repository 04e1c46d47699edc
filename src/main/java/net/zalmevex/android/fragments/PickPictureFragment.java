/*
 * Abstract fragment that lets the user choose an image from a camera or gallery app, crops it and
 * hands the cropped image's URI to the subclass through onImageSelected; the picker's callback is
 * forwarded to onImageReady. An ImagePicker created once the activity exists holds the current and
 * previous image URIs, the dialog and the callback, and most methods here read or write its
 * fields. The ActivityResult library routes results for the pick and crop request codes into the
 * annotated handlers. Anything those handlers do not claim falls through to the place-picker
 * handling of LocationCheckInFragment.
 */
package net.zalmevex.android.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import net.zalmevex.android.activities.CropImageActivity;
import net.zalmevex.android.api.FamilonetException;
import net.zalmevex.android.beta.R;
import net.zalmevex.android.model.ImageModel;
import net.zalmevex.android.ui.DialogHelper;
import net.zalmevex.android.ui.imagepicker.DismissOnResultListener;
import net.zalmevex.android.ui.imagepicker.ImageChoiceAdapter;
import net.zalmevex.android.ui.imagepicker.ImagePicker;
import net.zalmevex.android.ui.imagepicker.ImagePickerCancelListener;
import net.zalmevex.android.util.common.AppUtils;

import onactivityresult.ActivityResult;
import onactivityresult.OnActivityResult;
import timber.log.Timber;

/**
 * Handles common tasks around selecting and cropping a picture
 */
public abstract class PickPictureFragment extends LocationCheckInFragment {

    /**
     * These values must match the literals 1 and 2 checked in
     * PickPictureFragment$$OnActivityResult, and stay apart from the superclass codes, because
     * unclaimed results are passed up.
     */
    private static final int REQUEST_PICK_PICTURE = 1;
    private static final int REQUEST_CROP_IMAGE = 2;

    protected ImagePicker pictureHelper;

    protected abstract void onImageReady(ImageModel imageModel, Bitmap bitmap, FamilonetException e);

    protected abstract void onImageSelected(Uri imageUri);

    public boolean profileImage = false;
    /**
     * -1 means no title resource was given, in which case startCropActivity leaves out the title
     * extra.
     */
    public int actionBarTitleRes = -1;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The helper needs the activity, so it is created here. Before this point, the accessors
        // below treat a null pictureHelper as having no image.
        createPictureHelper();
    }

    protected void createPictureHelper() {
        final PickPictureFragment parent = this;
        pictureHelper = new ImagePicker(getActivity());
        // Every result the helper reports through its callback is forwarded to the subclass's
        // onImageReady.
        pictureHelper.callback = (imageModel, bitmap, e) -> parent.onImageReady(imageModel, bitmap, e);
    }


    public final void showPickerDialog() {
        final ImagePicker pictureHelper = this.pictureHelper;
        final PickPictureFragment parent = this;
        ImageChoiceAdapter.ChoiceListener choiceListener = pickPictureIntent -> parent.startActivityForResult(pickPictureIntent, REQUEST_PICK_PICTURE);
        // The previous URI is kept so a cancelled pick or crop can restore it, and a new temp file
        // becomes the current URI that the camera writes to.
        pictureHelper.originalUri = pictureHelper.currentUri;
        pictureHelper.currentUri = Uri.fromFile(AppUtils.createTempImageFile(pictureHelper.activity));
        Context context = pictureHelper.activity;
        DismissOnResultListener resultListener = new DismissOnResultListener(pictureHelper, choiceListener);
        Uri outputUri = pictureHelper.currentUri;
        Intent galleryIntent = new Intent("android.intent.action.GET_CONTENT");
        galleryIntent.setType("image/*");
        Intent cameraIntent = new Intent("android.media.action.IMAGE_CAPTURE");
        cameraIntent.putExtra("output", outputUri);
        cameraIntent.putExtra("return-data", true);
        // camera apps are listed first, then gallery apps
        ArrayList<ImageChoiceAdapter.ImageChoice> choices = new ArrayList<>();
        for (ResolveInfo info : context.getPackageManager().queryIntentActivities(cameraIntent, 0)) {
            Intent choiceIntent = new Intent(cameraIntent);
            // Each choice targets one resolved activity explicitly, so selecting it opens that app
            // directly without a system chooser.
            choiceIntent.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
            ImageChoiceAdapter.ImageChoice choice = new ImageChoiceAdapter.ImageChoice();
            choice.intent = choiceIntent;
            choice.name = info.loadLabel(context.getPackageManager()).toString();
            choice.icon = info.loadIcon(context.getPackageManager());
            choices.add(choice);
        }
        for (ResolveInfo info : context.getPackageManager().queryIntentActivities(galleryIntent, 0)) {
            Intent choiceIntent = new Intent(galleryIntent);
            choiceIntent.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
            ImageChoiceAdapter.ImageChoice choice = new ImageChoiceAdapter.ImageChoice();
            choice.intent = choiceIntent;
            choice.name = info.loadLabel(context.getPackageManager()).toString();
            choice.icon = info.loadIcon(context.getPackageManager());
            choices.add(choice);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context, DialogHelper.getDialogTheme());
        builder.setTitle(R.string.profile_pick_image);
        // No item is preselected (-1), and clicks are handled by resultListener inside the
        // adapter, so the dialog's own click listener is null.
        builder.setSingleChoiceItems(new ImageChoiceAdapter(context, choices, resultListener), -1, null);
        // The dialog is stored in the helper, and the helper's cancel listener is attached to it.
        pictureHelper.progressDialog = builder.create();
        pictureHelper.progressDialog.setOnCancelListener(ImagePickerCancelListener.create(pictureHelper));
        pictureHelper.progressDialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // into returns true only when a handler for this request code and result code ran; in
        // every other case the superclass gets the result.
        if (!ActivityResult.onResult(requestCode, resultCode, data).into(this)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @OnActivityResult(requestCode = REQUEST_PICK_PICTURE, resultCodes = Activity.RESULT_OK)
    void onPickPictureOk(Intent data) {
        final ImagePicker pictureHelper = this.pictureHelper;
        // Breaking out of this block skips the local-path step but still reaches the crop check
        // below.
        pickResult:
        {
            if (data != null) {
                Uri uri = data.getData();
                // Example: a camera app that writes to the output URI and returns data without a
                // URI leaves path empty. Neither branch below then changes currentUri, so the temp
                // file from showPickerDialog is the one cropped.
                String path = "";
                if (uri != null) {
                    path = AppUtils.getRealPathFromUri(pictureHelper.activity.getContentResolver(), uri);
                }
                // A null or web path means the content is not a local file; its URI is kept only
                // when the stream reports available bytes.
                if (path == null || path.startsWith("http") || path.startsWith("https")) {
                    try {
                        try (InputStream stream = pictureHelper.activity.getContentResolver().openInputStream(uri)) {
                            if (stream != null && stream.available() > 0) {
                                pictureHelper.currentUri = uri;
                            }
                        }
                    } catch (IOException e) {
                        Timber.w(e, e.getMessage());
                        Toast.makeText(pictureHelper.activity, "Picture must be downloaded first", Toast.LENGTH_LONG).show();
                        break pickResult;
                    }
                }
                // A local path, e.g. "/sdcard/a.jpg", replaces the URI with a file URI. A null
                // or web path keeps whatever was set above.
                if (!TextUtils.isEmpty(path) && !path.startsWith("http")) {
                    pictureHelper.currentUri = Uri.fromFile(new File(path));
                }
            }
        }
        // The crop starts whenever a current URI exists, including after a failed stream read,
        // when the URI is still the earlier one.
        if (getImageUri() != null) {
            startCropActivity();
        }
    }

    @OnActivityResult(requestCode = REQUEST_CROP_IMAGE, resultCodes = Activity.RESULT_OK)
    void onCropOk(Intent data) {
        // The crop activity returns its result URI as a parcelable extra under the same key that
        // carried the input path as a string.
        Uri imagePath = data.getParcelableExtra("image-path");
        onImageSelected(imagePath);
    }

    @OnActivityResult(requestCode = REQUEST_PICK_PICTURE, resultCodes = Activity.RESULT_CANCELED)
    void onPickPictureCanceled() {
        revertImageUri();
    }

    @OnActivityResult(requestCode = REQUEST_CROP_IMAGE, resultCodes = Activity.RESULT_CANCELED)
    void onCropCanceled() {
        revertImageUri();
    }

    public final void setImagePathAndSave(String imagePath) {
        // Uploads the current image, with overwrite set to true and the argument passed as the
        // helper's third upload parameter.
        pictureHelper.startUpload(getImageUri(), true, imagePath);
    }

    public final void saveImage(Uri imagePath, boolean overwrite, String chatId) {
        pictureHelper.startUpload(imagePath, overwrite, chatId);
    }

    protected final void startCropActivity() {
        final Intent cropIntent = new Intent(getActivity(), CropImageActivity.class);
        // Profile images are requested with a 1:1 aspect ratio; other images send 0 for both
        // sides.
        cropIntent.putExtra("image-path", getImageUri().toString());
        cropIntent.putExtra("scale", true);
        cropIntent.putExtra("aspectX", profileImage ? 1 : 0);
        cropIntent.putExtra("aspectY", profileImage ? 1 : 0);
        cropIntent.putExtra("isProfileImage", profileImage);
        if (actionBarTitleRes != -1) {
            cropIntent.putExtra("actionbar_title_save", actionBarTitleRes);
        }
        startActivityForResult(cropIntent, REQUEST_CROP_IMAGE);
    }

    public final boolean isImageUnchanged() {
        return pictureHelper == null || //fragment not connected to activity or yet to generate image uri
                pictureHelper.deleteCroppedFile(getImageUri());
    }

    public final Uri getImageUri() {
        return pictureHelper != null ? pictureHelper.currentUri : null;
    }

    public final void setImageUri(Uri path) {
        if (pictureHelper != null) {
            pictureHelper.setUri(path);
        }
    }

    public final void clearImage() {
        if (pictureHelper != null) {
            pictureHelper.setUri(null);
        }
    }

    private void revertImageUri() {
        // Restores the URI saved when the picker dialog was last shown.
        if (this.pictureHelper != null) {
            pictureHelper.currentUri = pictureHelper.originalUri;
        }
    }
}
