/*
 * Orders image models by creation date, leaving null dates and direction to
 * DateComparator.compareNullableDates. One shared instance is handed out because the comparator
 * holds no state. With the raw Comparator type, any argument that is not an ImageModel fails with
 * a ClassCastException.
 */
package net.zalmevex.android.ui.album;

import java.util.Comparator;

import net.zalmevex.android.model.ImageModel;
import net.zalmevex.android.util.DateComparator;

final class ImageCreatedComparator implements Comparator {

    private static final ImageCreatedComparator instance = new ImageCreatedComparator();

    private ImageCreatedComparator() {
    }

    public static Comparator getInstance() {
        return instance;
    }

    @Override public int compare(Object lhs, Object rhs) {
        return DateComparator.compareNullableDates(
                ((ImageModel) lhs).getCreated(),
                ((ImageModel) rhs).getCreated());
    }
}
