/*
 * Compares two image models by their creation dates, with null handling and direction left to
 * DateComparator.compareNullableDates. It has no state, so one shared instance is enough. Casting
 * from raw Object arguments means anything other than an ImageModel throws a ClassCastException.
 */
package net.zalmevex.android.ui.album;

import java.util.Comparator;

import net.zalmevex.android.model.ImageModel;
import net.zalmevex.android.util.DateComparator;

final class ImageCreatedComparatorAlt implements Comparator {

    private static final ImageCreatedComparatorAlt instance = new ImageCreatedComparatorAlt();

    private ImageCreatedComparatorAlt() {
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
