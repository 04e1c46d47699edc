package net.zalmevex.android.service.websocket;

import android.os.Handler;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import net.zalmevex.android.callbacks.ValueCallback;

/**
 * Runs the callback with a key once the delay has passed since the key was scheduled.
 * Repeated scheduling requests with the same key are ignored while it is pending.
 */
public final class KeyDebouncer {

    /**
     * Handler for passing messages to the main loop.
     */
    final Handler handler;
    /**
     * Maps each key to the elapsedRealtime of its first schedule; locked separately because
     * flushTask runs on the handler's looper.
     */
    final Map<String, Long> pending = new HashMap<>();
    /**
     * True while flushTask is posted or polling, so schedule posts at most one copy.
     */
    final AtomicBoolean scheduled = new AtomicBoolean(false);
    final long delayMillis;
    ValueCallback<String> callback;
    private final Runnable flushTask = new Runnable() {
        @Override public final void run() {
            synchronized (pending) {
                List<String> flushed = new ArrayList<>();
                for (Map.Entry<String, Long> entry : pending.entrySet()) {
                    // Example: scheduled at 10000 ms with a 45000 ms delay, the key fires on the
                    // first poll at or after 55000 ms.
                    if (entry.getValue() + delayMillis <= SystemClock.elapsedRealtime()) {
                        flushed.add(entry.getKey());
                    }
                }
                for (String key : flushed) {
                    if (callback != null) {
                        callback.accept(key);
                    }
                    pending.remove(key);
                }
                // Polls once a second while keys remain, so a key fires up to about one second
                // after its delay ends.
                if (pending.size() > 0) {
                    handler.postDelayed(this, 1000);
                } else {
                    scheduled.set(false);
                }
            }
        }
    };

    public KeyDebouncer(long delayMillis, ValueCallback<String> callback) {
        // The no-argument Handler uses the looper of the thread that builds this object.
        this.handler = new Handler();
        this.delayMillis = delayMillis;
        this.callback = callback;
    }

    public synchronized void clear() {
        synchronized (pending) {
            pending.clear();
        }
        scheduled.set(false);
        handler.removeCallbacksAndMessages(null);
        // With the callback gone, later flushes drop their keys without calling anything.
        this.callback = null;
    }

    /**
     * Runs the callback after delay passed and only once.
     *
     * @param key the value for the callback to process
     */
    public synchronized void schedule(String key) {
        synchronized (pending) {
            if (!pending.containsKey(key)) {
                pending.put(key, SystemClock.elapsedRealtime());
            }
        }
        // Only a schedule made while no flush is pending posts flushTask.
        if (scheduled.compareAndSet(false, true)) {
            handler.post(flushTask);
        }
    }

    /**
     * Cancel the run of the callback for that given key.
     */
    public synchronized void cancel(String key) {
        synchronized (pending) {
            pending.remove(key);
        }
    }
}
