// Stand-in for a debug drawer library module (the callers' obfuscated io.jaldenia.debugdrawer.b.a_2):
// names the screen the drawer belongs to and the intent that opened it.
package io.jaldenia.debugdrawer.activity;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import io.jaldenia.debugdrawer.base.DebugModule;

public final class ActivityModule implements DebugModule {

    private final Activity activity;

    public ActivityModule(Activity activity) {
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent) {
        TextView view = new TextView(parent.getContext());
        view.setText("Screen\n" + activity.getClass().getName() + "\n" + activity.getIntent());
        return view;
    }
}
