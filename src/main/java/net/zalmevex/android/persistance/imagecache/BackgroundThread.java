package net.zalmevex.android.persistance.imagecache;

import android.net.Uri;
import android.os.HandlerThread;
import android.os.Process;
import android.text.TextUtils;

/**
 * Handler thread named "BackgroundLoader" that runs at background priority.
 */
class BackgroundThread extends HandlerThread {

    public BackgroundThread() {
        super("BackgroundLoader", Process.THREAD_PRIORITY_BACKGROUND);
    }

    /**
     * Triggers the request of the {@link ImageSetting} if its image uri is set and is not a content uri.
     */
    void save(final ImageSetting imageSetting) {
        final Uri imageUri = imageSetting.getImageUri();
        // Null, empty and content URIs are skipped, and only other URIs reach the request.
        if (imageUri != null
                && !TextUtils.isEmpty(imageUri.toString())
                && !ImageSetting.isContentUri(imageUri)) {
            imageSetting.getGenericRequest().preload();
        }
    }

}
