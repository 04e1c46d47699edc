package net.zalmevex.android.activities;

import android.view.View;

/**
 * Forwards a click to GroupActivity.showEmojiKeyboard and ignores which view was clicked.
 */
final class GroupShowEmojiClickListener implements View.OnClickListener {
  private final GroupActivity activity;

  private GroupShowEmojiClickListener(GroupActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onClick(View view) {
    activity.showEmojiKeyboard();
  }

  /**
   * The only way to build one. The listener keeps the activity referenced.
   */
  public static View.OnClickListener create(GroupActivity activity) {
    return new GroupShowEmojiClickListener(activity);
  }
}
