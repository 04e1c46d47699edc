package net.zalmevex.android.util;

import java.io.Closeable;
import java.io.IOException;

/**
 * Closes cursors and streams (both Closeable), ignoring null and failures on close.
 */
public final class IoUtils {

    private IoUtils() {
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
                // nothing to do
            }
        }
    }
}
