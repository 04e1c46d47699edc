// Stand-in for the debug drawer library's module interface (the callers' obfuscated
// io.jaldenia.debugdrawer.a.a_2): a part of the debug drawer.
package io.jaldenia.debugdrawer.base;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public interface DebugModule {

    /** The module's view in the drawer; null (the default) for a module that shows nothing. */
    default View onCreateView(LayoutInflater inflater, ViewGroup parent) {
        return null;
    }
}
