package net.zalmevex.android.util;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Helper class for collections.
 */
public final class CollectionUtils2 {

    /**
     * Returns the first n elements of the passed collection in a new list.
     * Returns null if the passed collection is null.
     */
    public static <T> ArrayList<T> firstN(final Collection<T> collection, final int n) {
        if (collection != null) {
            // A negative n makes this constructor throw IllegalArgumentException; n = 0 gives an
            // empty list.
            final ArrayList<T> firstNElements = new ArrayList<T>(n);
            int i = 0;
            for (T t : collection) {
                // Stops once n items are taken; [a, b, c] with n = 2 gives [a, b].
                if (i++ < n) {
                    firstNElements.add(t);
                } else {
                    break;
                }
            }
            return firstNElements;
        }
        return null;

    }

    public static boolean isNullOrEmpty(Collection<?> data) {
        return data == null || data.isEmpty();
    }

}
