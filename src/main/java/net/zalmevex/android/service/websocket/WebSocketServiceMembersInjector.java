/*
 * Fills the dependency fields of a WebSocketService from six providers captured once by create.
 * Each injectMembers call asks every provider anew and writes the results straight into the
 * service's package-visible fields. Whether two services share an object therefore depends on each
 * provider's own scoping. Those fields stay null until injection has run.
 */
package net.zalmevex.android.service.websocket;

import javax.inject.Provider;

import dagger.MembersInjector;
import net.zalmevex.android.data.NetworkStatus;
import net.zalmevex.android.location.LocationSource;
import net.zalmevex.android.location.LocationUpdateSource;
import net.zalmevex.android.fence.SettingsRepository;
import net.zalmevex.android.persistance.DataStore;

public final class WebSocketServiceMembersInjector implements MembersInjector<WebSocketService> {
    private final Provider<LocationSource> locationSourceProvider;
    private final Provider<LocationUpdateSource> locationUpdateSourceProvider;
    private final Provider<SettingsRepository> settingsRepositoryProvider;
    private final Provider<DataStore> dataStoreProvider;
    private final Provider<IWebSocket> webSocketProvider;
    private final Provider<NetworkStatus> networkStatusProvider;

    private WebSocketServiceMembersInjector(Provider<LocationSource> locationSourceProvider, Provider<LocationUpdateSource> locationUpdateSourceProvider, Provider<SettingsRepository> settingsRepositoryProvider, Provider<DataStore> dataStoreProvider, Provider<IWebSocket> webSocketProvider, Provider<NetworkStatus> networkStatusProvider) {

        assert locationSourceProvider != null;
        this.locationSourceProvider = locationSourceProvider;
        assert locationUpdateSourceProvider != null;
        this.locationUpdateSourceProvider = locationUpdateSourceProvider;
        assert settingsRepositoryProvider != null;
        this.settingsRepositoryProvider = settingsRepositoryProvider;
        assert dataStoreProvider != null;
        this.dataStoreProvider = dataStoreProvider;
        assert webSocketProvider != null;
        this.webSocketProvider = webSocketProvider;
        assert networkStatusProvider != null;
        this.networkStatusProvider = networkStatusProvider;
    }

    /**
     * The constructor is private, so this static method is the only way to obtain an injector; its
     * arguments follow the same order as the fields.
     */
    public static MembersInjector<WebSocketService> create(Provider<LocationSource> locationSourceProvider, Provider<LocationUpdateSource> locationUpdateSourceProvider, Provider<SettingsRepository> settingsRepositoryProvider, Provider<DataStore> dataStoreProvider, Provider<IWebSocket> webSocketProvider, Provider<NetworkStatus> networkStatusProvider) {

        return new WebSocketServiceMembersInjector(locationSourceProvider, locationUpdateSourceProvider, settingsRepositoryProvider, dataStoreProvider, webSocketProvider, networkStatusProvider);
    }

    @Override
    public void injectMembers(WebSocketService instance) {

        // A null target fails with NullPointerException before any provider is asked for a value.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        } else {
            instance.locationSource = this.locationSourceProvider.get();
            // Field names and provider types differ here and in the lines for authenticator and
            // networkMonitor, so match them by type when changing either side.
            instance.locationGatherer = this.locationUpdateSourceProvider.get();
            instance.authenticator = this.settingsRepositoryProvider.get();
            instance.dataStore = this.dataStoreProvider.get();
            // When this provider is WebSocketProviderFactory, each injection receives its own
            // freshly built DefaultWebSocket.
            instance.webSocket = this.webSocketProvider.get();
            instance.networkMonitor = this.networkStatusProvider.get();
        }
    }
}
