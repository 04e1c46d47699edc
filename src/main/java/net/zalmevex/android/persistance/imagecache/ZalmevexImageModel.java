package net.zalmevex.android.persistance.imagecache;

import android.net.Uri;

/**
 * Generates urls with generic image resolutions. Is used in combination with  {@link ZalmevexImageLoader}
 */
public class ZalmevexImageModel implements BaseImageModel {

    /**
     * Must stay ascending, because getBestMatching takes the first entry at or above the wanted
     * width. The leading 0 stands for "original".
     */
    protected static final int[] AVAILABLE_IMAGE_FORMATS = new int[]{
            0,
            80,
            160,
            240,
            320,
            384,
            480,
            512,
            600,
            640,
            768,
            960,
            1024,
            1280,
            1536,
            1920,
            2048
    };

    private final String modelId;

    public ZalmevexImageModel(String modelId) {
        this.modelId = modelId;
    }

    @Override
    public Uri generateUrl(int width, int height, Uri baseUri) {

        final int bestMatchingWidth = getBestMatching(width);

        final String size;
        // A wanted width of 0 or less matches the leading 0 and requests the original.
        if (bestMatchingWidth == 0) {
            size = "original";
        } else {
            size = "w" + bestMatchingWidth;
        }
        // The path is image/<modelId>/<size>/ with a trailing slash, for example image/abc/w320/.
        return baseUri
                .buildUpon()
                .appendPath("image")
                .appendPath(modelId)
                .appendEncodedPath(size + "/").build();
    }


    /**
     * Get the size above the wanted size, or the biggest if it does not find the size
     */
    private int getBestMatching(int wantedSize) {
        // For example, 300 gives 320, 2048 gives 2048, and 3000 gives the largest, 2048. Height is
        // never used.
        int val = AVAILABLE_IMAGE_FORMATS[0];

        for (int curr : AVAILABLE_IMAGE_FORMATS) {
            val = curr;
            if (val >= wantedSize) {
                break;
            }
        }
        return val;
    }
}
