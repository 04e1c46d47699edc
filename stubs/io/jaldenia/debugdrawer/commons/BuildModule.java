// Stand-in for a debug drawer library module (the callers' obfuscated
// io.jaldenia.debugdrawer.commons.a_2): the app's package, version name and version code.
package io.jaldenia.debugdrawer.commons;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import io.jaldenia.debugdrawer.base.DebugModule;

/**
 * Shows the package name with the version name and code from the package manager, or "version
 * unknown" when the lookup fails.
 */
public final class BuildModule implements DebugModule {

    private final Context context;

    public BuildModule(Context context) {
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent) {
        String text = "Build\n" + context.getPackageName();
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            text += "\n" + info.versionName + " (" + info.versionCode + ")";
        } catch (PackageManager.NameNotFoundException e) {
            text += "\nversion unknown";
        }
        TextView view = new TextView(parent.getContext());
        view.setText(text);
        return view;
    }
}
