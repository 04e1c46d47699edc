package net.zalmevex.android.activities;

import android.view.View;

/**
 * Forwards a click to GroupActivity.toggleEmojiKeyboard and ignores which view was clicked.
 */
final class GroupToggleEmojiClickListener implements View.OnClickListener {
  private final GroupActivity activity;

  private GroupToggleEmojiClickListener(GroupActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onClick(View view) {
    activity.toggleEmojiPopup();
  }

  /**
   * The only way to build one. The listener keeps the activity referenced.
   */
  public static View.OnClickListener create(GroupActivity activity) {
    return new GroupToggleEmojiClickListener(activity);
  }
}
