/*
 * Hands out one shared BackgroundThread and replaces it when it is not alive; a thread that was
 * never started counts as not alive, so each call replaces it until it is started.
 */
package net.zalmevex.android.persistance.imagecache;

/**
 * Factory for {@link BackgroundThread}.
 */
public class BackgroundThreadFactory {

    private static BackgroundThread backgroundThread;

    public static BackgroundThread get() {
        synchronized (BackgroundThreadFactory.class) {
            if (backgroundThread == null || !backgroundThread.isAlive()) {
                backgroundThread = new BackgroundThread();
            }
        }
        return backgroundThread;
    }

}
