/*
 * Checked-change listener for one DebugActivity that passes the new checked state to
 * onDebugChecked. The source button is ignored, so every button it is set on drives the same call.
 */
package net.zalmevex.android.activities;

import android.widget.CompoundButton;

final class DebugCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
  private final DebugActivity activity;

  private DebugCheckedChangeListener(DebugActivity activity) {
    this.activity = activity;
  }

  public static CompoundButton.OnCheckedChangeListener create(DebugActivity activity) {
    return new DebugCheckedChangeListener(activity);
  }

  @Override
  public final void onCheckedChanged(CompoundButton compoundButton, boolean b) {
    activity.onDebugChecked(b);
  }
}
