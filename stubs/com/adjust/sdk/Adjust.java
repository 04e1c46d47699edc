// Stand-in for the Adjust SDK's com.adjust.sdk.Adjust (install attribution and events): keeps the
// configuration, whether the app is in the foreground, and writes each tracked event to
// android.util.Log; nothing is sent to Adjust's servers.
package com.adjust.sdk;

import android.util.Log;

public final class Adjust {

    private static final String TAG = "Adjust";
    private static AdjustConfig config;
    private static boolean resumed;

    private Adjust() {
    }

    public static void onCreate(AdjustConfig adjustConfig) {
        config = adjustConfig;
        Log.i(TAG, "onCreate " + adjustConfig);
    }

    public static void onResume() {
        resumed = true;
    }

    public static void onPause() {
        resumed = false;
    }

    public static void trackEvent(AdjustEvent event) {
        Log.i(TAG, "event " + event.eventToken + " (configured=" + (config != null) + ", foreground=" + resumed + ")");
    }
}
