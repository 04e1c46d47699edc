// Stand-in for com.bosch.myspin.serversdk.utils.Logger2 (Bosch mySPIN server SDK's logger, not
// served): writes to android.util.Log with the category in the tag.
package com.bosch.myspin.serversdk.utils;

import android.util.Log;

public final class Logger2 {

    private Logger2() {
    }

    public static void logWarning(LogCategory category, String message) {
        Log.w("MySpin:" + category, message);
    }

    public static void error(LogCategory category, String message, Throwable throwable) {
        Log.e("MySpin:" + category, message, throwable);
    }

    public enum LogCategory {
        UI, TouchInjection, NavigateTo, Maps
    }
}
