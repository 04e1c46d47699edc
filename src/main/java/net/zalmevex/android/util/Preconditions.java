package net.zalmevex.android.util;

/**
 * Argument checks that throw NullPointerException with the given message.
 */
public final class Preconditions {

    private Preconditions() {
    }

    public static <T> T requireNonNull(T value, String message) {
        if (value == null) {
            throw new NullPointerException(message);
        }
        return value;
    }

    public static void nonNull(Object value, String message) {
        requireNonNull(value, message);
    }
}
