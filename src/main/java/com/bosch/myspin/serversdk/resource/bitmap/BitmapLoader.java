package com.bosch.myspin.serversdk.resource.bitmap;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

import com.bosch.myspin.serversdk.resource.ResourceLoader;
import com.bosch.myspin.serversdk.utils.Logger2;
import com.bosch.myspin.serversdk.utils.Logger2.LogCategory;

import java.util.HashMap;

/**
 * Loads bitmaps through the native resource loader.
 */
public final class BitmapLoader extends ResourceLoader {
    private static HashMap<Integer, Bitmap> bitmapCache = new HashMap<Integer, Bitmap>();

    /**
     * Loads a bitmap scaled to the display density. On error it returns null.
     * @param resources resources providing the display metrics
     * @param resourceID id of the bitmap to load
     * @return the loaded bitmap, or null
     */
    public static Bitmap loadBitmap(Resources resources, int resourceID) {
        Bitmap bitmap;
        try {
            // A cached entry skips decoding and returns the same Bitmap object again.
            if (!bitmapCache.containsKey(resourceID)) {
                DisplayMetrics dm = resources.getDisplayMetrics();
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inScaled = true;
                // Sources are treated as high density (240 dpi), so on a 480 dpi display a 100 px
                // bitmap decodes at 200 px.
                options.inDensity = DisplayMetrics.DENSITY_HIGH;
                options.inTargetDensity = dm.densityDpi;

                bitmap = loadBitmapJNI(resourceID, options);
            } else {
                bitmap = bitmapCache.get(resourceID);
            }
        } catch (UnsatisfiedLinkError e) {
            // The link error is logged only on a Dalvik VM, but on any VM the method returns null
            // instead of throwing.
            if ("Dalvik".equals(System.getProperty("java.vm.name"))) {
                Logger2.error(LogCategory.UI, "BitmapLoader/loadBitmap cannot load bitmap: " + resourceID, e);
            }
            bitmap = null;
        }
        return bitmap;
    }
}
