// Stand-in for the Localytics SDK's com.localytics.android.LocalyticsActivityLifecycleCallbacks:
// integrates Localytics with the application and logs the session opening and closing with the
// activities' resume and pause.
package com.localytics.android;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class LocalyticsActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

    public LocalyticsActivityLifecycleCallbacks(Context context) {
        Localytics.integrate(context);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    /**
     * The SDK's callbacks open a Localytics session on resume and close and upload it on pause;
     * this stub only logs both.
     */
    @Override
    public void onActivityResumed(Activity activity) {
        Log.i("Localytics", "open session in " + activity.getClass().getSimpleName());
    }

    @Override
    public void onActivityPaused(Activity activity) {
        Log.i("Localytics", "close session in " + activity.getClass().getSimpleName());
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
