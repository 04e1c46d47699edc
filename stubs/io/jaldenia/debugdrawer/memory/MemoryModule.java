// Stand-in for a debug drawer library module (the callers' obfuscated io.jaldenia.debugdrawer.c.a_2):
// shows the app's heap use when the drawer is built.
package io.jaldenia.debugdrawer.memory;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import io.jaldenia.debugdrawer.base.DebugModule;

public final class MemoryModule implements DebugModule {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent) {
        Runtime runtime = Runtime.getRuntime();
        long usedMb = (runtime.totalMemory() - runtime.freeMemory()) / (1024 * 1024);
        TextView view = new TextView(parent.getContext());
        view.setText("Memory\n" + usedMb + " MB used of " + runtime.maxMemory() / (1024 * 1024) + " MB");
        return view;
    }
}
