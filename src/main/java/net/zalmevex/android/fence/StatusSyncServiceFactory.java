/*
 * Dagger factory for StatusSyncService. The static create method stores the API and ObjectMapper
 * providers, and each get call builds a new service from the values they return.
 */
package net.zalmevex.android.fence;

import com.fasterxml.jackson.databind.ObjectMapper;

import dagger.internal.Factory;

import javax.inject.Provider;

import net.zalmevex.android.network.RetroApiInterfaceStatus;

public final class StatusSyncServiceFactory implements Factory<StatusSyncService> {
    private final Provider<RetroApiInterfaceStatus> statusApi;
    private final Provider<ObjectMapper> objectMapper;

    @Override
    public StatusSyncService get() {
        return new StatusSyncService(this.statusApi.get(), this.objectMapper.get());
    }

    private StatusSyncServiceFactory(Provider<RetroApiInterfaceStatus> statusApi, Provider<ObjectMapper> objectMapper) {
        // Asserts only run with assertions enabled, so otherwise a null provider fails only later,
        // when get uses it.
        assert statusApi != null;
        this.statusApi = statusApi;
        assert objectMapper != null;
        this.objectMapper = objectMapper;
    }

    public static Factory<StatusSyncService> create(Provider<RetroApiInterfaceStatus> statusApi, Provider<ObjectMapper> objectMapper) {
        return new StatusSyncServiceFactory(statusApi, objectMapper);
    }
}
