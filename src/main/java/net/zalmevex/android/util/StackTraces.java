package net.zalmevex.android.util;

import android.os.Build;

/**
 * Helpers for exceptions that only some runtimes raise.
 */
public final class StackTraces {

    private StackTraces() {
    }

    /**
     * Rethrows the exception on a device; under Robolectric (Build.FINGERPRINT "robolectric") it
     * is dropped, because the SDK calls that raise it do not run there.
     */
    public static void rethrowUnlessRobolectric(RuntimeException e) {
        if (!"robolectric".equals(Build.FINGERPRINT)) {
            throw e;
        }
    }
}
