package net.zalmevex.android.activities;

import android.view.View;

/**
 * Forwards a click to GroupActivity.hideEmojiKeyboard and ignores which view was clicked.
 */
final class GroupHideKeyboardClickListener implements View.OnClickListener {
  private final GroupActivity activity;

  private GroupHideKeyboardClickListener(GroupActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onClick(View view) {
    activity.hideEmojiKeyboard();
  }

  /**
   * The only way to build one. The listener keeps the activity referenced.
   */
  public static View.OnClickListener create(GroupActivity activity) {
    return new GroupHideKeyboardClickListener(activity);
  }
}
