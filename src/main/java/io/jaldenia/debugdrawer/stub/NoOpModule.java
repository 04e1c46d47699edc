package io.jaldenia.debugdrawer.stub;

import io.jaldenia.debugdrawer.module.DebugDrawerModule;

/**
 * Does nothing.
 */
public final class NoOpModule implements DebugDrawerModule {
}
