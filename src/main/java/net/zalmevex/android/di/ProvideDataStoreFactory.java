/*
 * Supplies the DataStore that DataStore.from returns for the module's application, calling
 * DataStore.from again on each get, so any reuse depends on that method.
 */
package net.zalmevex.android.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import net.zalmevex.android.persistance.DataStore;

public final class ProvideDataStoreFactory implements Factory {
    private final ApplicationModule module;

    @Override
    public final Object get() {
        // A null result throws NullPointerException with this message at this point, not later at
        // the caller.
        return (DataStore) Preconditions.checkNotNull(DataStore.from(this.module.application), "Cannot return null from a non-@Nullable @Provides method");
    }

    private ProvideDataStoreFactory(ApplicationModule module) {
        assert module != null;
        this.module = module;
    }

    public static Factory<DataStore> create(ApplicationModule module) {
        return new ProvideDataStoreFactory(module);
    }
}
