// Stand-in for a debug drawer library module (the callers' obfuscated
// io.jaldenia.debugdrawer.commons.c_2): buttons that open this app's system settings page and the
// developer options (disabled where the device has none).
package io.jaldenia.debugdrawer.commons;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import io.jaldenia.debugdrawer.base.DebugModule;

public final class SettingsModule implements DebugModule {

    private final Context context;

    public SettingsModule(Context context) {
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent) {
        LinearLayout view = new LinearLayout(parent.getContext());
        view.setOrientation(LinearLayout.VERTICAL);
        addButton(view, "App info", new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + context.getPackageName())));
        addButton(view, "Developer options", new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS));
        return view;
    }

    private void addButton(LinearLayout view, String label, final Intent intent) {
        Button button = new Button(view.getContext());
        button.setText(label);
        button.setEnabled(context.getPackageManager().resolveActivity(intent, 0) != null);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.getContext().startActivity(intent);
            }
        });
        view.addView(button);
    }
}
