/*
 * Fills the two module fields of DebugDrawerController from providers. Instances come only from
 * the static create method, because the constructor is private. injectMembers can be called any
 * number of times, and each call asks both providers again, so whether the fields get fresh or
 * shared objects depends on those providers.
 */
package net.zalmevex.android.debugdrawer;

import javax.inject.Provider;

import dagger.MembersInjector;

import net.zalmevex.android.debug.modules.EmptyDebugModule;
import net.zalmevex.android.debug.modules.LoggerDebugModule;

public final class DebugDrawerController_MembersInjector implements MembersInjector<DebugDrawerController> {
    private final Provider<EmptyDebugModule> moduleProvider;
    private final Provider<LoggerDebugModule> optionsProvider;

    private DebugDrawerController_MembersInjector(Provider<EmptyDebugModule> moduleProvider,
                                                  Provider<LoggerDebugModule> optionsProvider) {
        // These assertions only run when the JVM has assertions enabled; otherwise a null provider
        // is stored here and fails later, in injectMembers.
        assert moduleProvider != null;
        this.moduleProvider = moduleProvider;
        assert optionsProvider != null;
        this.optionsProvider = optionsProvider;
    }

    @Override
    public final void injectMembers(final DebugDrawerController instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }

        instance.debugModule = moduleProvider.get();
        instance.debugOptions = optionsProvider.get();
    }

    public static MembersInjector<DebugDrawerController> create(Provider<EmptyDebugModule> moduleProvider,
                                                                Provider<LoggerDebugModule> optionsProvider) {
        return new DebugDrawerController_MembersInjector(moduleProvider, optionsProvider);
    }
}
