package net.zalmevex.android;

import android.os.Handler;
import android.os.Looper;

/**
 * Calls its callback once on the main thread when the time is up, unless it is cancelled first.
 */
public final class TimeoutTimer {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable timeout;

    public TimeoutTimer(final Callback callback) {
        timeout = new Runnable() {
            @Override
            public void run() {
                callback.onTimeout();
            }
        };
    }

    public TimeoutTimer start(final long millis) {
        handler.postDelayed(timeout, millis);
        return this;
    }

    public void cancel() {
        handler.removeCallbacks(timeout);
    }

    public interface Callback {

        void onTimeout();
    }
}
