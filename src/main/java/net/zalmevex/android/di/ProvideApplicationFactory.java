package net.zalmevex.android.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import net.zalmevex.android.FamilonetApplication;

public final class ProvideApplicationFactory implements Factory {
    private final ApplicationModule module;

    @Override
    public final Object get() {
        // Returns the application passed to ApplicationModule; a null one fails here with
        // NullPointerException, not when the module is built.
        return (FamilonetApplication) Preconditions.checkNotNull(this.module.application, "Cannot return null from a non-@Nullable @Provides method");
    }

    private ProvideApplicationFactory(ApplicationModule module) {
        assert module != null;
        this.module = module;
    }

    public static Factory<FamilonetApplication> create(ApplicationModule module) {
        return new ProvideApplicationFactory(module);
    }
}
