/*
 * View click listener bound to one LoggingSettingsActivity. Each click calls sendLogFile, whatever
 * view was clicked.
 */
package net.zalmevex.android.activities;

import android.view.View;

final class LoggingClickListener implements View.OnClickListener {
  private final LoggingSettingsActivity activity;

  private LoggingClickListener(LoggingSettingsActivity activity) {
    this.activity = activity;
  }

  public static View.OnClickListener create(LoggingSettingsActivity activity) {
    return new LoggingClickListener(activity);
  }

  @Override
  public final void onClick(View view) {
    activity.sendLogFile();
  }
}
