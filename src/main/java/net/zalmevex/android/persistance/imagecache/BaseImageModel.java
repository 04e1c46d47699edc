/*
 * Builds an image URL for a requested width and height.
 */
package net.zalmevex.android.persistance.imagecache;

import android.net.Uri;

public interface BaseImageModel {
    Uri generateUrl(int width, int height, Uri baseUrl);
}
