/*
 * Pairs a bitmap with a rotation in degrees and reports the size it has once rotated.
 */
package net.zalmevex.android.util.common.image;

import android.graphics.Bitmap;

public final class RotatedBitmap {
    public Bitmap bitmap;
    public int degrees;

    public RotatedBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        degrees = 0;
    }

    private boolean isQuarterTurn() {
        // Width and height swap for odd quarter turns: 90, 270 and -90 swap, 180 does not, and 45
        // counts as zero.
        return degrees / 90 % 2 != 0;
    }

    public final int getRotatedWidth() {
        return isQuarterTurn() ? bitmap.getHeight() : bitmap.getWidth();
    }

    public final int getRotatedHeight() {
        return isQuarterTurn() ? bitmap.getWidth() : bitmap.getHeight();
    }
}
