/*
 * Contract with one call that hands the watched object to a leak watcher.
 */
package net.zalmevex.android.d.a;

public interface LeakWatcher {

    void releaseWatcher();
}
