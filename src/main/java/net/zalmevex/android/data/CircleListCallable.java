package net.zalmevex.android.data;

import java.util.concurrent.Callable;

import net.zalmevex.android.persistance.DataStore;

/**
 * Defers the circle list read until call(), so it runs on the scheduler that getCircles applies,
 * not when the callable is created.
 */
final class CircleListCallable implements Callable {
    private final DataStore dataStore;

    private CircleListCallable(DataStore dataStore) {
        this.dataStore = dataStore;
    }

    /**
     * Create new circle list callable with given datastore
     * @param dataStore repository to read data from
     * @return circle list callable
     */
    public static Callable create(DataStore dataStore) {
        return new CircleListCallable(dataStore);
    }

    @Override
    public Object call() {
        return dataStore.getCircleList();
    }

}
