// Stand-in for the mySPIN map SDK's script runner (Bosch mySPIN server SDK, not served): runs a
// script in the map page on the main thread through the in-tree JavascriptRunnable.
package com.bosch.myspin.serversdk.maps;

import android.os.Handler;
import android.os.Looper;

public final class MapScripts {

    private MapScripts() {
    }

    public static void evaluate(String script) {
        new Handler(Looper.getMainLooper()).post(new JavascriptRunnable(script));
    }
}
