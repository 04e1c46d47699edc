/*
 * Debug drawer module that only keeps the Context passed to its constructor and has no behaviour
 * of its own.
 */
package io.jaldenia.debugdrawer.commons;

import android.content.Context;

import io.jaldenia.debugdrawer.module.DebugDrawerModule;

public final class ContextModule implements DebugDrawerModule {

  private final Context context;

  public ContextModule(Context context) {
    this.context = context;
  }

}
