/*
 * Dagger factory that builds a new AdjustTrackerImpl on every get(), pulling the application and
 * the lifecycle callbacks from their providers at that moment rather than at construction. The
 * constructor is private, so instances come only from the static create method.
 */
package net.zalmevex.android.tracking.adjust;

import dagger.internal.Factory;

import javax.inject.Provider;

import net.zalmevex.android.FamilonetApplication;

public final class AdjustTrackerImpl_Factory implements Factory<AdjustTrackerImpl> {
    private final Provider<FamilonetApplication> applicationProvider;
    private final Provider<AdjustLifecycleCallbacks> lifecycleCallbacksProvider;

    @Override
    public final AdjustTrackerImpl get() {
        return new AdjustTrackerImpl(applicationProvider.get(), lifecycleCallbacksProvider.get());
    }

    private AdjustTrackerImpl_Factory(final Provider<FamilonetApplication> applicationProvider,
                                      final Provider<AdjustLifecycleCallbacks> lifecycleCallbacksProvider) {
        // These asserts run only when assertions are enabled; otherwise a null provider is stored
        // and fails with a NullPointerException at the first get().
        assert applicationProvider != null;
        this.applicationProvider = applicationProvider;
        assert lifecycleCallbacksProvider != null;
        this.lifecycleCallbacksProvider = lifecycleCallbacksProvider;
    }

    public static Factory<AdjustTrackerImpl> create(final Provider<FamilonetApplication> applicationProvider,
                                                    final Provider<AdjustLifecycleCallbacks> lifecycleCallbacksProvider) {
        return new AdjustTrackerImpl_Factory(applicationProvider, lifecycleCallbacksProvider);
    }
}
