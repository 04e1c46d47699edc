/*
 * Shows an about dialog. run loads an HTML template from the raw aboutus resource, fills in
 * version and OS placeholders, renders the result in a WebView and shows that view inside a
 * cancelable AlertDialog. getString reads the resource and turns any IOException into a
 * RuntimeException, so an unreadable resource ends the click with an exception rather than an
 * empty dialog.
 */
package net.zalmevex.android.navdrawer;

import android.content.res.Resources;
import android.os.Build;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Locale;

import net.zalmevex.android.FamilonetApplication;
import net.zalmevex.android.beta.R;
import net.zalmevex.android.d.AppConfig;
import net.zalmevex.android.ui.DialogHelper;

final class AboutUsAction implements ProfileDrawer.ProfileAction {
    private final AppCompatActivity activity;

    AboutUsAction(final AppCompatActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        final String style = getString(activity);
        final AppConfig appConfig = FamilonetApplication.from(activity).accountConfig;
        // Each placeholder is replaced at every occurrence. For example, version name "2.1", build
        // type "release" and Android release "7.0" turn {{version}} into "2.1 / 335 (release)" and
        // {{OS}} into "7.0".
        final String output = style
                .replace("{{version}}", String.format(Locale.ENGLISH, "%s / %d (%s)", appConfig.getVersionName(), 335, appConfig.getBuildType()))
                .replace("{{OS}}", Build.VERSION.RELEASE);

        final WebView descriptionView = new WebView(activity);
        descriptionView.getSettings().setDefaultTextEncodingName("utf-8");
        descriptionView.loadData(output, "text/html; charset=utf-8", "utf-8");

        final Resources resources = activity.getResources();
        final int medium = resources.getDimensionPixelSize(R.dimen.spacing_medium);
        // One pixel size, read from the spacing_medium dimension, pads the WebView on all four
        // sides.
        new android.support.v7.app.AlertDialog.Builder(activity, DialogHelper.getDialogTheme())
                .setCancelable(true)
                .setView(descriptionView, medium, medium, medium, medium).show();
    }

    private String getString(final AppCompatActivity activity) {
        try {
            final InputStream input = activity.getResources().openRawResource(R.raw.aboutus);
            try {
                final BufferedReader reader = new BufferedReader(new InputStreamReader(input, "UTF-8"));
                final StringBuilder buffer = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    // readLine drops line terminators, so the lines are joined with nothing
                    // between them.
                    buffer.append(line);
                }
                return buffer.toString();
            } finally {
                input.close();
            }
        } catch (final IOException e) {
            throw new RuntimeException("could not load abous us html from resources", e);
        }
    }
}
