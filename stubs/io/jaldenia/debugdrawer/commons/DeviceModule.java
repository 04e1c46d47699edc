// Stand-in for a debug drawer library module (the callers' obfuscated
// io.jaldenia.debugdrawer.commons.b_2): the device, Android release and screen.
package io.jaldenia.debugdrawer.commons;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import io.jaldenia.debugdrawer.base.DebugModule;

/**
 * Shows the manufacturer and model, the Android release and API level, and the screen as height by
 * width in pixels with its density in dpi.
 */
public final class DeviceModule implements DebugModule {

    private final Context context;

    public DeviceModule(Context context) {
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        TextView view = new TextView(parent.getContext());
        view.setText("Device\n" + Build.MANUFACTURER + " " + Build.MODEL
                + "\nAndroid " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")"
                + "\n" + metrics.heightPixels + "x" + metrics.widthPixels + " px, " + metrics.densityDpi + " dpi");
        return view;
    }
}
