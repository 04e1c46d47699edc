/*
 * Debug drawer module that stores the BuildInfo given to its constructor and adds nothing else.
 */
package net.zalmevex.android.debug.modules;

import io.jaldenia.debugdrawer.base.DebugModule;

import net.zalmevex.android.d.a.BuildInfo;

public final class LoggerDebugModule implements DebugModule {

    private final BuildInfo logTree;


    public LoggerDebugModule(final BuildInfo logTree) {
        this.logTree = logTree;
    }
}
