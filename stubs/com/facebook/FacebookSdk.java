// Stand-in for the Facebook SDK's com.facebook.FacebookSdk: keeps the application id and marks the
// SDK initialized (reporting it on the main thread, as the SDK does); it contacts no Facebook server.
package com.facebook;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public final class FacebookSdk {

    private static volatile String applicationId;
    private static volatile boolean initialized;

    private FacebookSdk() {
    }

    public interface InitializeCallback {
        void onInitialized();
    }

    public static void setApplicationId(String id) {
        applicationId = id;
    }

    public static String getApplicationId() {
        return applicationId;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static synchronized void sdkInitialize(Context context, final InitializeCallback callback) {
        if (!initialized) {
            Log.i("FacebookSdk", "sdkInitialize applicationId=" + applicationId);
            initialized = true;
        }
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onInitialized();
                }
            });
        }
    }
}
