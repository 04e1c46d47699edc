/*
 * Checked-change listener for one LoggingSettingsActivity that passes the new checked state to
 * setLoggingEnabled. The source button is ignored, so every button it is attached to toggles the
 * same setting.
 */
package net.zalmevex.android.activities;

import android.widget.CompoundButton;

final class LoggingCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
  private final LoggingSettingsActivity activity;

  private LoggingCheckedChangeListener(LoggingSettingsActivity activity) {
    this.activity = activity;
  }

  public static CompoundButton.OnCheckedChangeListener create(LoggingSettingsActivity activity) {
    return new LoggingCheckedChangeListener(activity);
  }

  @Override
  public final void onCheckedChanged(CompoundButton compoundButton, boolean b) {
    activity.setLoggingEnabled(b);
  }
}
