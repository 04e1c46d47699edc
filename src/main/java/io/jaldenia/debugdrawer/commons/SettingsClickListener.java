/*
 * Builds a vertical column of six buttons, each opening a system screen or this app's settings,
 * uninstall or details page. The same object is the click listener for every button, and onClick
 * finds the tapped button by comparing it by reference with the views stored in its fields. Those
 * fields are set only in onCreateView, so clicks can match only after the view has been created.
 * The developer-options and battery screens are checked with resolveActivity first and show a
 * toast when no activity handles them. The other four are started directly.
 */
package io.jaldenia.debugdrawer.commons;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import io.jaldenia.debugdrawer.module.DebugDrawerModule;

public final class SettingsClickListener implements View.OnClickListener, DebugDrawerModule {

  /**
   * Used by onClick for starting activities, resolving intents and showing toasts, in place of the
   * tapped view's own context.
   */
  private final Context context;
  private ImageView developerIcon;
  private View developerView;
  private ImageView powerUsageIcon;
  private View powerUsageView;
  private ImageView settingsIcon;
  private View settingsView;
  private ImageView appDetailsIcon;
  private View appDetailsView;
  private ImageView uninstallIcon;
  private View uninstallView;
  private ImageView locationIcon;
  private View locationView;

  public SettingsClickListener(Context context) {
    this.context = context;
  }

  /** One button per settings shortcut; the icons stay unset, so a tap on a button opens its screen. */
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup parent) {
    LinearLayout view = new LinearLayout(parent.getContext());
    view.setOrientation(LinearLayout.VERTICAL);
    developerView = addButton(view, "Developer options");
    powerUsageView = addButton(view, "Battery usage");
    settingsView = addButton(view, "Settings");
    appDetailsView = addButton(view, "App info");
    uninstallView = addButton(view, "Uninstall");
    locationView = addButton(view, "Location");
    return view;
  }

  /**
   * Creates the button with the layout's context, registers this object as its listener, and
   * appends it at the bottom of the column. It returns the button so the caller can keep it for
   * the reference checks in onClick.
   */
  private View addButton(LinearLayout view, String label) {
    Button button = new Button(view.getContext());
    button.setText(label);
    button.setOnClickListener(this);
    view.addView(button);
    return button;
  }

  @Override
  public final void onClick(View v) {
    // The branches compare references, not ids; a view that is not one of the stored ones matches
    // no branch, and the click does nothing.
    if (v == developerIcon || v == developerView) {
      Intent intent = new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS);
      PackageManager packageManager = context.getPackageManager();
      // resolveActivity returns null when no installed activity handles the intent, so the toast
      // appears instead of a start attempt.
      if (packageManager.resolveActivity(intent, 0) != null) {
        context.startActivity(intent);
      } else {
        Toast.makeText(
            context, "Developer settings not available on device", Toast.LENGTH_SHORT
        ).show();
      }
    } else if (v == powerUsageIcon || v == powerUsageView) {
      Intent intent = new Intent(Intent.ACTION_POWER_USAGE_SUMMARY);
      // Same resolve-then-start pattern as the developer branch, with its own toast text.
      if (context.getPackageManager().resolveActivity(intent, 0) != null) {
        context.startActivity(intent);
      } else {
        Toast.makeText(
            context, "No app found to handle power usage intent", Toast.LENGTH_SHORT
        ).show();
      }
    } else if (v == settingsIcon || v == settingsView) {
      context.startActivity(new Intent(Settings.ACTION_SETTINGS));
    } else if (v == appDetailsIcon || v == appDetailsView) {
      Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
      // The package: data URI with this app's package name points the details screen at this app.
      intent.setData(Uri.parse("package:" + context.getPackageName()));
      context.startActivity(intent);
    } else if (v == uninstallIcon || v == uninstallView) {
      Uri packageUri = Uri.parse("package:" + context.getPackageName());
      // ACTION_DELETE with this app's package URI opens the system uninstall prompt for this app.
      Intent intent = new Intent(Intent.ACTION_DELETE, packageUri);
      context.startActivity(intent);
    } else if (v == locationIcon || v == locationView) {
      context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }
  }
}
