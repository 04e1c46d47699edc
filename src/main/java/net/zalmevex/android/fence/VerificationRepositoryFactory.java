/*
 * Dagger factory that builds a new VerificationRepository on each get(), reading api, application,
 * io scheduler and main scheduler from their providers at call time; only create() can construct
 * it.
 */
package net.zalmevex.android.fence;

import javax.inject.Provider;

import dagger.internal.Factory;

import net.zalmevex.android.FamilonetApplication;
import net.zalmevex.android.network.RetroApiInterface;

import rx.Scheduler;

public final class VerificationRepositoryFactory implements Factory<VerificationRepository> {
    private final Provider<RetroApiInterface> apiProvider;
    private final Provider<FamilonetApplication> appProvider;
    private final Provider<Scheduler> ioProvider;
    private final Provider<Scheduler> mainProvider;

    /**
     * The asserts run only with JVM assertions enabled; otherwise a null provider surfaces as a
     * NullPointerException in get().
     */
    private VerificationRepositoryFactory(Provider<RetroApiInterface> apiProvider, Provider<FamilonetApplication> appProvider, Provider<Scheduler> ioProvider, Provider<Scheduler> mainProvider) {
        assert apiProvider != null;
        this.apiProvider = apiProvider;
        assert appProvider != null;
        this.appProvider = appProvider;
        assert ioProvider != null;
        this.ioProvider = ioProvider;
        assert mainProvider != null;
        this.mainProvider = mainProvider;
    }

    @Override
    public VerificationRepository get() {
        // ioProvider and mainProvider share the type Provider<Scheduler>, so passing them in the
        // order the constructor expects is not checked by the compiler.
        return new VerificationRepository(this.apiProvider.get(), this.appProvider.get(), this.ioProvider.get(), this.mainProvider.get());
    }

    public static Factory<VerificationRepository> create(Provider<RetroApiInterface> apiProvider, Provider<FamilonetApplication> appProvider, Provider<Scheduler> ioProvider, Provider<Scheduler> mainProvider) {
        return new VerificationRepositoryFactory(apiProvider, appProvider, ioProvider, mainProvider);
    }
}
