package net.zalmevex.android.debug.modules;

import io.jaldenia.debugdrawer.base.DebugModule;

/**
 * Debug module placeholder without any content.
 */
public final class EmptyDebugModule implements DebugModule {
}
