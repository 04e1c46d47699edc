/*
 * Dagger factory held as a single enum constant: create always returns that constant, while each
 * get() builds a fresh AdjustLifecycleCallbacks.
 */
package net.zalmevex.android.tracking.adjust;

import dagger.internal.Factory;

public enum AdjustLifecycleCallbacksFactory implements Factory<AdjustLifecycleCallbacks> {
    INSTANCE;

    @Override
    public final AdjustLifecycleCallbacks get() {
        return new AdjustLifecycleCallbacks();
    }

    public static Factory<AdjustLifecycleCallbacks> create() {
        return INSTANCE;
    }
}
