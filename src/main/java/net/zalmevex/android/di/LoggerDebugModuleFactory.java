/*
 * Dagger factory that builds a LoggerDebugModule from the BuildInfo its provider supplies;
 * create() stores an AppModule3 and that provider, and every get() calls the provider once and
 * wraps the result in a new module.
 */
package net.zalmevex.android.di;

import static dagger.internal.Preconditions.checkNotNull;

import dagger.internal.Factory;

import javax.inject.Provider;

import net.zalmevex.android.d.a.BuildInfo;
import net.zalmevex.android.debug.modules.LoggerDebugModule;

/**
 * Builds a LoggerDebugModule around BuildInfo. Each get() makes a new one; DaggerAppComponent scopes
 * it.
 */
public final class LoggerDebugModuleFactory implements Factory<LoggerDebugModule> {
  private final AppModule3 module;

  private final Provider<BuildInfo> buildInfoProvider;

  @Override
  public LoggerDebugModule get() {
    // Through DaggerAppComponent this is the shared scoped BuildInfo.
    BuildInfo buildInfo = buildInfoProvider.get();
    // The argument is the object just built, so checkNotNull only passes it through; a BuildInfo
    // provider that throws does so before this line.
    return checkNotNull(
        new LoggerDebugModule(buildInfo),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  private LoggerDebugModuleFactory(AppModule3 module, Provider<BuildInfo> buildInfoProvider) {
    assert module != null;
    this.module = module;
    assert buildInfoProvider != null;
    this.buildInfoProvider = buildInfoProvider;
  }

  public static Factory<LoggerDebugModule> create(
      AppModule3 module, Provider<BuildInfo> buildInfoProvider) {
    return new LoggerDebugModuleFactory(module, buildInfoProvider);
  }
}
