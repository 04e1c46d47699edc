/*
 * Dagger factory that builds a new LocationPinger on each get(), taking the api, tracker, io
 * scheduler and main scheduler from their providers at that moment. The constructor is private, so
 * create() is the way to obtain one.
 */
package net.zalmevex.android.fence;

import javax.inject.Provider;

import dagger.internal.Factory;

import net.zalmevex.android.network.RetroApiInterface;
import net.zalmevex.android.tracking.AnalyticsTracker;

import rx.Scheduler;

public final class LocationPingerFactory implements Factory<LocationPinger> {
    private final Provider<RetroApiInterface> apiProvider;
    private final Provider<AnalyticsTracker> trackerProvider;
    private final Provider<Scheduler> ioProvider;
    private final Provider<Scheduler> mainProvider;

    /**
     * The asserts run only when JVM assertions are enabled; otherwise a null provider fails later,
     * as a NullPointerException in get().
     */
    private LocationPingerFactory(Provider<RetroApiInterface> apiProvider, Provider<AnalyticsTracker> trackerProvider, Provider<Scheduler> ioProvider, Provider<Scheduler> mainProvider) {
        assert apiProvider != null;
        this.apiProvider = apiProvider;
        assert trackerProvider != null;
        this.trackerProvider = trackerProvider;
        assert ioProvider != null;
        this.ioProvider = ioProvider;
        assert mainProvider != null;
        this.mainProvider = mainProvider;
    }

    @Override
    public LocationPinger get() {
        // Both scheduler providers share one type, so their order here and in create() is not
        // checked by the compiler.
        return new LocationPinger(this.apiProvider.get(), this.trackerProvider.get(), this.ioProvider.get(), this.mainProvider.get());
    }

    public static Factory<LocationPinger> create(Provider<RetroApiInterface> apiProvider, Provider<AnalyticsTracker> trackerProvider, Provider<Scheduler> ioProvider, Provider<Scheduler> mainProvider) {
        return new LocationPingerFactory(apiProvider, trackerProvider, ioProvider, mainProvider);
    }
}
