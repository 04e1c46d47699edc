package net.zalmevex.android.debug.modules;

import io.jaldenia.debugdrawer.a.a_2;

/**
 * Debug module placeholder without any content.
 */
public final class EmptyDebugModule implements a_2 {
}
