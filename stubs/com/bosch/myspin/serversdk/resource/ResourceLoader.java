// Stand-in for com.bosch.myspin.serversdk.resource.ResourceLoader (Bosch mySPIN server SDK, not
// served): the real one decodes through the SDK's native library; the stand-in decodes the
// resource from the registered application's resources.
package com.bosch.myspin.serversdk.resource;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class ResourceLoader {

    /** Set when the application registers with MySpinServerSDK. */
    public static volatile Resources resources;

    protected static Bitmap loadBitmapJNI(int resourceID, BitmapFactory.Options options) {
        Resources res = resources;
        return res == null ? null : BitmapFactory.decodeResource(res, resourceID, options);
    }
}
