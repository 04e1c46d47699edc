package net.zalmevex.android.ui.profile;

import android.app.Activity;

import java.util.ArrayList;

/**
 * Activity that tells its registered listeners when it pauses, resumes and is destroyed.
 */
public class MonitoredActivity extends Activity {

    public final ArrayList<LifecycleListener> listeners = new ArrayList<>();

    public static class LifecycleListener {
        public void onDestroy() {
        }

        public void onPause() {
        }

        public void onResume() {
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        for (LifecycleListener listener : new ArrayList<>(listeners)) {
            listener.onDestroy();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        for (LifecycleListener listener : new ArrayList<>(listeners)) {
            listener.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        for (LifecycleListener listener : new ArrayList<>(listeners)) {
            listener.onResume();
        }
    }
}
