/*
 * Editor action listener that passes only the action id to NewCircleActivity.onEditorAction. It
 * returns that boolean, which tells the TextView whether the action was consumed.
 */
package net.zalmevex.android.activities;

import android.view.KeyEvent;
import android.widget.TextView;

final class NewCircleEditorActionListener implements TextView.OnEditorActionListener {
  private final NewCircleActivity activity;

  private NewCircleEditorActionListener(NewCircleActivity activity) {
    this.activity = activity;
  }

  public static TextView.OnEditorActionListener create(NewCircleActivity activity) {
    return new NewCircleEditorActionListener(activity);
  }

  @Override
  public final boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
    return activity.onEditorAction(i);
  }
}
