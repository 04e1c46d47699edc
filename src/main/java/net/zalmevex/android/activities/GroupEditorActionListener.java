package net.zalmevex.android.activities;

import android.view.KeyEvent;
import android.widget.TextView;

/**
 * Passes only the editor action id to GroupActivity. The view and the key event are ignored.
 */
final class GroupEditorActionListener implements TextView.OnEditorActionListener {
  private final GroupActivity activity;

  private GroupEditorActionListener(GroupActivity activity) {
    this.activity = activity;
  }

  @Override
  public final boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
    // The return value tells the TextView whether the action was consumed.
    return activity.handleEditorAction(actionId);
  }

  public static TextView.OnEditorActionListener create(GroupActivity activity) {
    return new GroupEditorActionListener(activity);
  }
}
