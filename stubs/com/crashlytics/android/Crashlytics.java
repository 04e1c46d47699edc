// Stand-in for com.crashlytics.android.Crashlytics (crash reporting kit): keeps the keys, user and
// log lines it is given, writes them and each exception to android.util.Log, sends no report.
package com.crashlytics.android;

import android.content.Context;
import android.util.Log;

import io.fabric.sdk.android.Kit;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class Crashlytics extends Kit<Void> {

    private static final String TAG = "Crashlytics";
    private static final Map<String, String> KEYS = Collections.synchronizedMap(new LinkedHashMap<String, String>());
    private static boolean started;

    @Override
    protected void onStart(Context context) {
        started = true;
    }

    public static void logException(Throwable throwable) {
        Log.e(TAG, "non-fatal (started=" + started + ", keys=" + KEYS + ")", throwable);
    }

    public static void log(String msg) {
        Log.i(TAG, msg);
    }

    public static void log(int priority, String tag, String msg) {
        Log.println(priority, tag, msg);
    }

    public static void setString(String key, String value) {
        KEYS.put(key, value);
    }

    public static void setUserIdentifier(String identifier) {
        KEYS.put("userIdentifier", identifier);
    }

    public static void setUserName(String name) {
        KEYS.put("userName", name);
    }
}
