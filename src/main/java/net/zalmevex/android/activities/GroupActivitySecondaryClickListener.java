/*
 * Wraps a GroupActivity as a View.OnClickListener built through create; every click ignores the
 * clicked view and calls the activity's hideEmojiKeyboard.
 */
package net.zalmevex.android.activities;

import android.view.View;

final class GroupActivitySecondaryClickListener implements View.OnClickListener {
  private final GroupActivity activity;

  private GroupActivitySecondaryClickListener(final GroupActivity activity) { this.activity = activity; }

  public static View.OnClickListener create(final GroupActivity activity) { return new GroupActivitySecondaryClickListener(activity); }

  @Override public final void onClick(View view) {
    activity.hideEmojiKeyboard();
  }
}
