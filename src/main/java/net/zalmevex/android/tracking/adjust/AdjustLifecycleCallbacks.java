/*
 * Forwards activity resume and pause events to the Adjust SDK, which uses them for session
 * tracking. Every other lifecycle callback is left empty. An instance takes effect only after it
 * is registered with the application, as AdjustTrackerImpl.init does.
 */
package net.zalmevex.android.tracking.adjust;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.adjust.sdk.Adjust;

import javax.inject.Inject;

public final class AdjustLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

    @Inject
    public AdjustLifecycleCallbacks() {
    }

    @Override
    public final void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public final void onActivityStarted(Activity activity) {
    }

    @Override
    public final void onActivityResumed(Activity activity) {
        Adjust.onResume();
    }

    @Override
    public final void onActivityPaused(Activity activity) {
        Adjust.onPause();
    }

    @Override
    public final void onActivityStopped(Activity activity) {
    }

    @Override
    public final void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public final void onActivityDestroyed(Activity activity) {
    }
}
