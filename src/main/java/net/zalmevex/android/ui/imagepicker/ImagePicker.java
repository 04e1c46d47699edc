/*
 * Loads a picked image, shrinks it and uploads it, then records the result and reports back.
 * startUpload can show a loading dialog and runs UploadTask. On a background thread the task
 * decodes the image at a sample size fitted to the screen, rotates it by EXIF data and caps its
 * longer side at 1000 pixels. It uploads the image as base64 JPEG, retrying once after
 * re-authenticating on a 401, then adds it to the group's album, stores the model, refreshes the
 * account and deletes the cropped file. onPostExecute closes the dialog and passes the image,
 * bitmap and error to the callback.
 */
package net.zalmevex.android.ui.imagepicker;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Base64;
import android.util.DisplayMetrics;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.zalmevex.android.FamilonetApplication;
import net.zalmevex.android.api.Familonet;
import net.zalmevex.android.api.FamilonetAuthenticationHelper;
import net.zalmevex.android.api.FamilonetException;
import net.zalmevex.android.model.ImageModel;
import net.zalmevex.android.persistance.DataStore;
import net.zalmevex.android.service.RefreshAccountService;
import net.zalmevex.android.ui.album.AlbumUtils;
import net.zalmevex.android.ui.loading.LoadingDialog;
import net.zalmevex.android.util.IoUtils;
import net.zalmevex.android.util.common.AppUtils;
import net.zalmevex.android.util.common.image.ImageRotator;

import timber.log.Timber;

public final class ImagePicker {
    public final Activity activity;
    public Dialog progressDialog;
    public Uri currentUri;
    /**
     * setUri sets both URIs; ImagePickerCancelListener restores currentUri from this value on
     * cancel.
     */
    public Uri originalUri;
    public ImagePickerCallback callback;
    LoadingDialog loadingDialog;

    public ImagePicker(Activity activity) {
        this.activity = activity;
    }

    /**
     * Decodes in two passes because the first read consumes the stream. A bounds-only pass fills
     * outWidth and outHeight, then the stream is reopened and the real decode uses a sample size
     * fitted to the display's pixel size. Exceptions from opening or decoding propagate to the
     * caller, and the finally closes whichever stream is open.
     */
    public static Bitmap loadScaledBitmap(Activity activity, Uri imageUri) throws Exception {
        InputStream is = null;
        try {
            is = activity.getContentResolver().openInputStream(imageUri);

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(is, new Rect(), options);
            IoUtils.closeQuietly(is);

            is = activity.getContentResolver().openInputStream(imageUri);

            DisplayMetrics metrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

            options.inSampleSize = calculateInSampleSize(options, metrics.widthPixels, metrics.heightPixels);
            options.inJustDecodeBounds = false;

            return ImageRotator.rotateBitmapByExif(imageUri.getPath(), BitmapFactory.decodeStream(is, new Rect(), options));
        } finally {
            IoUtils.closeQuietly(is);
        }
    }

    /**
     * Doubles the sample size only while both halved sides, divided by it, still exceed the
     * request. Example: an 8000x6000 image against 1080 wide and 1920 high has halves 4000 and
     * 3000. At 1 both halves exceed, so the size becomes 2; then 3000/2 = 1500 is not above 1920,
     * and the result is 2.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            int halfHeight = height / 2;
            int halfWidth = width / 2;

            while (halfHeight / inSampleSize > reqHeight && halfWidth / inSampleSize > reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    /**
     * Caps the longer side at 1000 pixels and keeps the aspect ratio, and an image within 1000 on
     * both sides comes back as the same object. For example, 4000x3000 becomes 1000x750, 1500x3000
     * becomes 500x1000, and 1000x1000 is returned unchanged.
     */
    public static Bitmap scaleDown(Bitmap bitmap) {
        if (bitmap.getWidth() >= bitmap.getHeight() && bitmap.getWidth() > 1000) {
            return Bitmap.createScaledBitmap(bitmap, 1000, (int) ((((float) bitmap.getHeight()) / ((float) bitmap.getWidth())) * 1000.0f), true);
        }
        if (bitmap.getHeight() <= bitmap.getWidth() || bitmap.getHeight() <= 1000) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, (int) ((((float) bitmap.getWidth()) / ((float) bitmap.getHeight())) * 1000.0f), 1000, true);
    }

    /**
     * Compresses to JPEG at quality 50, base64-encodes the bytes and sends them with the current
     * user's id and the bitmap's size. A non-null groupName goes as a one-element group list,
     * otherwise the list is empty. The data is cleared after sending, so the returned model keeps
     * only metadata.
     */
    public static ImageModel uploadImage(Familonet familonet, Bitmap bitmap, String groupName, FamilonetApplication application) throws FamilonetException {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 50, os);

        String data = new String(Base64.encode(os.toByteArray(), Base64.DEFAULT));

        ImageModel image = new ImageModel(
                DataStore.from(application).getCurrentUser().getId(),
                data,
                bitmap.getWidth(),
                bitmap.getHeight(),
                true,
                null,
                groupName != null ? new String[]{groupName} : new String[]{}
        );

        familonet.createImage(image);

        image.setData(null);

        return image;
    }

    public final void setUri(Uri uri) {
        this.currentUri = uri;
        this.originalUri = uri;
    }

    public final void startUpload(Uri data, boolean showLoading, String fullGroupName) {
        if (showLoading) {
            this.loadingDialog = LoadingDialog.show(activity);
        }

        new UploadTask(fullGroupName).execute(data);
    }

    /**
     * Deletes the file named by the URI's last path segment inside the crop folder of the cache
     * directory. A null URI counts as success, and delete returns false when no such file exists.
     */
    public final boolean deleteCroppedFile(Uri imageUri) {
        if (imageUri == null) {
            return true;
        }
        String path = AppUtils.getCacheDirectoryPath(this.activity);
        File file = new File(new StringBuilder(
                path)
                .append(File.separator)
                .append("crop")
                        .toString()
                , imageUri.getLastPathSegment()
        );

        return file.delete();
    }

    /**
     * uploadedImage and error are written on the background thread and read in onPostExecute. On
     * any failure, error is set and the result bitmap is null.
     */
    private final class UploadTask extends AsyncTask<Uri, Void, Bitmap> {
        private final String groupName;
        private ImageModel uploadedImage;
        private FamilonetException error;

        @Override
        protected final Bitmap doInBackground(Uri[] data) {
            return uploadInBackground(data);
        }

        @Override
        protected final void onPostExecute(Bitmap result) {
            // Any exception here, including from a dialog that was never shown, is logged, so the
            // callback is still reached.
            try {
                loadingDialog.cancel();
                loadingDialog = null;
            } catch (Exception e) {
                Timber.w(e, e.getMessage());
            }

            if (callback != null) {
                callback.onImagePicked(uploadedImage, result, error);
            }
        }

        public UploadTask(String groupName) {
            this.groupName = groupName;
        }

        private Bitmap uploadInBackground(Uri... data) {
            FamilonetApplication application = (FamilonetApplication) activity.getApplication();

            Bitmap bitmap;
            try {
                // Any load or decode failure is wrapped in the API exception type, so the callback
                // receives a single error type.
                bitmap = scaleDown(loadScaledBitmap(activity, data[0]));
            } catch (Exception e) {
                error = new FamilonetException(e);

                return null;
            }

            try {
                uploadedImage = uploadImage(application.familonet, bitmap, groupName, application);
            } catch (FamilonetException.E401 e) {
                try {
                    FamilonetAuthenticationHelper.AuthenticationBundle authenticationBundle = FamilonetAuthenticationHelper.AuthenticationBundle.build(application);

                    FamilonetAuthenticationHelper.authenticate(authenticationBundle, application.familonet, true);

                    uploadedImage = uploadImage(application.familonet, bitmap, groupName, application);
                } catch (FamilonetException fe) {
                    error = fe;

                    return null;
                }

            } catch (FamilonetException e) {
                error = e;

                return null;
            }

            // add image to album
            Map<String, List<String>> addToAlbums = new HashMap<String, List<String>>();
            addToAlbums.put(groupName, Collections.singletonList(uploadedImage.getId()));

            Activity context = activity;
            AlbumUtils.addToAlbums(addToAlbums, context);

            // store model
            DataStore.from(activity).storeModel(uploadedImage);

            // refresh account
            RefreshAccountService.refreshAccountBasic(activity);

            // Runs only after a successful upload; its return value is ignored.
            deleteCroppedFile(data[0]);

            return bitmap;
        }
    }

    public interface ImagePickerCallback {
        void onImagePicked(ImageModel imageModel, Bitmap bitmap, FamilonetException exception);
    }
}
