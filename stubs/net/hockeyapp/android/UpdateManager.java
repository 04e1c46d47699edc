// Stand-in for HockeyApp's net.hockeyapp.android.UpdateManager: remembers which activity registered
// for update checks with which app id (and logs it); it asks no server for updates.
package net.hockeyapp.android;

import android.app.Activity;
import android.util.Log;

import java.lang.ref.WeakReference;

public final class UpdateManager {

    private static WeakReference<Activity> registered;

    private UpdateManager() {
    }

    public static void register(Activity activity, String appIdentifier) {
        Log.i("HockeyApp", "update check registered by " + activity.getClass().getSimpleName() + " for app " + appIdentifier);
        registered = new WeakReference<>(activity);
    }

    public static void unregister() {
        if (registered != null) {
            Log.i("HockeyApp", "update check unregistered");
            registered = null;
        }
    }
}
