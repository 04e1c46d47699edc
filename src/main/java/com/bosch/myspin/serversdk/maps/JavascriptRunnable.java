package com.bosch.myspin.serversdk.maps;

import android.os.Build;

/**
 * Runnable to run a javascript snippet or load a URL in the map web view.
 */
final class JavascriptRunnable implements Runnable {
    final String script;

    JavascriptRunnable(String functionName) {
        this.script = functionName;
    }

    @Override
    public final void run() {
        if (MySpinMapView.webView != null) {
            // evaluateJavascript needs KitKat and takes bare script, so the prefix is cut off;
            // older devices and plain URLs go through loadUrl.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && script.startsWith("javascript:")) {
                MySpinMapView.webView.evaluateJavascript(script.split("javascript:")[1], null);
            } else {
                MySpinMapView.webView.loadUrl(script);
            }
        }
    }
}
