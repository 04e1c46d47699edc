// Stand-in for Fabric's io.fabric.sdk.android.Fabric: starts the kits it is given on the application
// context; no kit reports to Fabric's servers.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public final class Fabric {

    private Fabric() {
    }

    public static Fabric with(Context context, Kit... kits) {
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        for (Kit kit : kits) {
            Log.i("Fabric", "starting " + kit.getClass().getName());
            kit.onStart(appContext);
        }
        return new Fabric();
    }
}
