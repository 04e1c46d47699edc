/*
 * Wraps the data store's zone lookup for the active circle in a Callable, so Single.fromCallable
 * runs the read only when subscribed.
 */
package net.zalmevex.android.data;

import java.util.concurrent.Callable;

import net.zalmevex.android.persistance.DataStore;

final class ZonesCallable implements Callable {
    private final DataStore dataStore;

    private ZonesCallable(DataStore dataStore) {
        this.dataStore = dataStore;
    }

    public static Callable create(DataStore dataStore) {
        return new ZonesCallable(dataStore);
    }

    @Override
    public Object call() {
        return dataStore.getZonesForActiveCircle();
    }

}
