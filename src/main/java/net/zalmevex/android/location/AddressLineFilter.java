/*
 * Rx predicate that accepts an Address only when it has at least two address lines; a single
 * shared instance serves every caller.
 */
package net.zalmevex.android.location;

import android.location.Address;
import rx.functions.Func1;

/**
 * Returns if address has more than one line.
 */
final class AddressLineFilter implements Func1 {
    private static final AddressLineFilter INSTANCE = new AddressLineFilter();

    @Override
    public final Object call(Object integer) {
        Address address = (Address) integer;
        // getMaxAddressLineIndex returns -1 when no lines are set and 0 for exactly one line, so
        // both cases return false.
        return address.getMaxAddressLineIndex() > 0;
    }

    private AddressLineFilter() {
    }

    public static Func1 getInstance() {
        return INSTANCE;
    }
}
