/*
 * Checked-change listener for one DebugActivity that routes the new checked state to
 * onSecondDebugChecked. This keeps it apart from DebugCheckedChangeListener, which calls
 * onDebugChecked; the source button is ignored.
 */
package net.zalmevex.android.activities;

import android.widget.CompoundButton;

final class DebugSecondCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
  private final DebugActivity activity;

  private DebugSecondCheckedChangeListener(DebugActivity activity) {
    this.activity = activity;
  }

  public static CompoundButton.OnCheckedChangeListener create(DebugActivity activity) {
    return new DebugSecondCheckedChangeListener(activity);
  }

  @Override
  public final void onCheckedChanged(CompoundButton compoundButton, boolean b) {
    activity.onSecondDebugChecked(b);
  }
}
