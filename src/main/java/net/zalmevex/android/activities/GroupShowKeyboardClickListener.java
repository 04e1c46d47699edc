package net.zalmevex.android.activities;

import android.view.View;

/**
 * Forwards a click to GroupActivity.showKeyboard and ignores which view was clicked.
 */
final class GroupShowKeyboardClickListener implements View.OnClickListener {
  private final GroupActivity activity;

  private GroupShowKeyboardClickListener(GroupActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onClick(View view) {
    activity.showKeyboard();
  }

  /**
   * The only way to build one. The listener keeps the activity referenced.
   */
  public static View.OnClickListener create(GroupActivity activity) {
    return new GroupShowKeyboardClickListener(activity);
  }
}
