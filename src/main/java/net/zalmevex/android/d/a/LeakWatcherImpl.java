/*
 * Passes the application to a LeakCanary RefWatcher so that it can report the application object
 * if it is retained. releaseWatcher does nothing while no RefWatcher is held.
 */
package net.zalmevex.android.d.a;

import net.zalmevex.android.FamilonetApplication;

public final class LeakWatcherImpl implements LeakWatcher {

    private final FamilonetApplication application;
    private com.squareup.leakcanary.RefWatcher refWatcher;

    public LeakWatcherImpl(FamilonetApplication application) {
        this.application = application;
    }

    @Override
    public void releaseWatcher() {
        if (refWatcher != null) {
            refWatcher.watch(application);
        }
    }
}
