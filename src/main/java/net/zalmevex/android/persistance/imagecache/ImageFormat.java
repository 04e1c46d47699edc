/*
 * Four image size variants; no behavior or mapping is attached here.
 */
package net.zalmevex.android.persistance.imagecache;

public enum ImageFormat {
    FULL,
    DISPLAY_FULL,
    DISPLAY_HALF,
    THUMB
}
