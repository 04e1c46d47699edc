/*
 * Supplies time from the JVM clocks: nanoTime for intervals and currentTimeMillis for wall-clock
 * time.
 */
package net.zalmevex.android.data;

public final class SystemTimeSource implements TimeSource {

    @Override
    public final long getNanoTime() {
        return System.nanoTime();
    }

    @Override
    public final long getCurrentTimeMillis() {
        return System.currentTimeMillis();
    }
}
