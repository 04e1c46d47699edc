/*
 * Dagger factory that builds an InvitationRepository from four injected providers. The static
 * create method wraps the providers, and each get call asks every provider for a value and passes
 * the values straight into the repository constructor. The factory holds no other state.
 */
package net.zalmevex.android.fence;

import dagger.internal.Factory;

import javax.inject.Provider;

import net.zalmevex.android.FamilonetApplication;
import net.zalmevex.android.network.RetroApiInterface;
import net.zalmevex.android.persistance.DataStore;
import net.zalmevex.android.tracking.AnalyticsTracker;

public final class InvitationRepositoryFactory implements Factory<InvitationRepository> {
    private final Provider<DataStore> dataStore;
    private final Provider<FamilonetApplication> application;
    private final Provider<RetroApiInterface> retroApi;
    private final Provider<AnalyticsTracker> trackingStore;

    @Override
    public InvitationRepository get() {
        // Argument order is api, application, tracker, data store, which differs from the field
        // order; it has to match the InvitationRepository constructor.
        return new InvitationRepository(this.retroApi.get(), this.application.get(),
                this.trackingStore.get(), this.dataStore.get());
    }

    private InvitationRepositoryFactory(Provider<RetroApiInterface> retroApi, Provider<FamilonetApplication> application, Provider<AnalyticsTracker> trackingStore,
                                Provider<DataStore> dataStore) {
        // These asserts run only when assertions are enabled, so a null provider can still be
        // stored and will fail only when get calls it.
        assert retroApi != null;
        this.retroApi = retroApi;
        assert application != null;
        this.application = application;
        assert trackingStore != null;
        this.trackingStore = trackingStore;
        assert dataStore != null;
        this.dataStore = dataStore;
    }

    public static Factory<InvitationRepository> create(Provider<RetroApiInterface> retroApi, Provider<FamilonetApplication> application, Provider<AnalyticsTracker> trackingStore,
                                                       Provider<DataStore> dataStore) {
        return new InvitationRepositoryFactory(retroApi, application, trackingStore, dataStore);
    }
}
