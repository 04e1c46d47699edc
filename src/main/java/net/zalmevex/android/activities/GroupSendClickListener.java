package net.zalmevex.android.activities;

import android.view.View;

/**
 * Forwards a click to GroupActivity.sendPickedImage. The clicked view is ignored.
 */
final class GroupSendClickListener implements View.OnClickListener {
  private final GroupActivity activity;

  private GroupSendClickListener(GroupActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onClick(View view) {
    activity.sendPickedImage();
  }

  /**
   * The only way to build one. The listener keeps a strong reference to the activity.
   */
  public static View.OnClickListener create(GroupActivity activity) {
    return new GroupSendClickListener(activity);
  }
}
