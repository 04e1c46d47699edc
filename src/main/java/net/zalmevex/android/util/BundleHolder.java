package net.zalmevex.android.util;

import android.os.Bundle;

public final class BundleHolder {
    public final Bundle bundle;

    /**
     * Each holder owns one new Bundle that callers fill through the field.
     */
    public BundleHolder() {
        this.bundle = new Bundle();
    }

    // Pre-sizes the bundle for a single entry; the argument only selects this constructor.
    public BundleHolder(final byte marker) {
        this.bundle = new Bundle(1);
    }

}
