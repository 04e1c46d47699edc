// Stand-in for the debug drawer library's io.jaldenia.debugdrawer.module.DebugDrawerModule: the
// modules of the library's own packages (commons, scalpel, stub) are drawer modules too.
package io.jaldenia.debugdrawer.module;

import io.jaldenia.debugdrawer.base.DebugModule;

public interface DebugDrawerModule extends DebugModule {
}
