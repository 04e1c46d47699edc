package net.zalmevex.android.location;

import android.location.Address;

/**
 * Returns if address has more than one line.
 */
final class AddressLineFilter implements rx.b.e {
    private static final AddressLineFilter INSTANCE = new AddressLineFilter();

    @Override
    public final Object call(Object integer) {
        Address address = (Address) integer;
        // getMaxAddressLineIndex is -1 with no lines and 0 with one line, so > 0 keeps only
        // addresses with two or more lines.
        return address.getMaxAddressLineIndex() > 0;
    }

    private AddressLineFilter() {
    }

    public static rx.b.e getInstance() {
        return INSTANCE;
    }
}
