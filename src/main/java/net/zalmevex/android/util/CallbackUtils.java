/*
 * Null-tolerant invokers. Each forwards only when the callback is non-null, so callers can pass an
 * absent callback without checking, and a null value still reaches accept.
 */
package net.zalmevex.android.util;

import net.zalmevex.android.callbacks.ValueCallback;
import net.zalmevex.android.callbacks.VoidCallback;

public final class CallbackUtils {

    public static void invokeCallback(final VoidCallback VoidCallback) {
        if (VoidCallback != null) {
            VoidCallback.call();
        }
    }

    public static <T> void invokeValueCallback(final ValueCallback<T> valueVoidCallback, final T objectValue) {
        if (valueVoidCallback != null) {
            valueVoidCallback.accept(objectValue);
        }
    }

}
