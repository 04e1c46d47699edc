/*
 * Dagger factory that hands out a fresh EmptyDebugModule on every get() and needs no providers;
 * create() is the way in from outside, since the constructor is private, and the AppModule3 it
 * takes is null-checked only under assertions.
 */
package net.zalmevex.android.di;

import static dagger.internal.Preconditions.checkNotNull;

import dagger.internal.Factory;

import net.zalmevex.android.debug.modules.EmptyDebugModule;

/**
 * Creates an EmptyDebugModule with no dependencies. The module argument is stored and never read.
 */
public final class EmptyDebugModuleFactory implements Factory<EmptyDebugModule> {
  private final AppModule3 module;

  @Override
  public EmptyDebugModule get() {
    return checkNotNull(
        new EmptyDebugModule(), "Cannot return null from a non-@Nullable @Provides method");
  }

  private EmptyDebugModuleFactory(AppModule3 module) {
    assert module != null;
    this.module = module;
  }

  public static Factory<EmptyDebugModule> create(AppModule3 module) {
    return new EmptyDebugModuleFactory(module);
  }
}
