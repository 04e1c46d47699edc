package net.zalmevex.android.util;

import java.util.Date;

public final class DateComparator {

    /**
     * Compares nullable dates where {@code null} sorts before any non-null date.
     *
     * @param firstDate The date to compare with the second date.
     * @param secondDate The date to compare with the first date.
     *
     * @return the value {@code 0} if {@code firstDate} is equal to {@code secondDate}; a value less
     * than {@code 0} if {@code firstDate} is before the {@code secondDate}; and a value greater
     * than {@code 0} if {@code firstDate} is after the {@code secondDate}.
     */
    public static int compareNullableDates(Date firstDate, Date secondDate) {
        // Both null compare equal; e.g. (null, someDate) gives -1 and (someDate, null) gives 1.
        if (firstDate == null && secondDate == null) {
            return 0;
        }
        //noinspection IfMayBeConditional
        if (firstDate == null) {
            return -1;
        } else if (secondDate == null) {
            return 1;
        }
        return firstDate.compareTo(secondDate);
    }

}
