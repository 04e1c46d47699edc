/*
 * Dagger factory that builds a new MixpanelTrackerImpl on every get() from the application
 * provider; only the static create method constructs it.
 */
package net.zalmevex.android.tracking.mixpanel;

import dagger.internal.Factory;

import javax.inject.Provider;

import net.zalmevex.android.FamilonetApplication;

public final class MixpanelTrackerImpl_Factory implements Factory<MixpanelTrackerImpl> {
    private final Provider<FamilonetApplication> applicationProvider;

    @Override
    public final MixpanelTrackerImpl get() {
        return new MixpanelTrackerImpl(applicationProvider.get());
    }

    private MixpanelTrackerImpl_Factory(final Provider<FamilonetApplication> applicationProvider) {
        // The null check is an assert, so it is active only when assertions are enabled.
        assert applicationProvider != null;
        this.applicationProvider = applicationProvider;
    }

    public static Factory<MixpanelTrackerImpl> create(final Provider<FamilonetApplication> applicationProvider) {
        return new MixpanelTrackerImpl_Factory(applicationProvider);
    }
}
