/*
 * Editor-action listener that forwards the action id to FenceEditFragment.handleEditorAction and
 * returns that result, which tells the text view whether the action was consumed; the view and key
 * event are not used.
 */
package net.zalmevex.android.places;

import android.view.KeyEvent;
import android.widget.TextView;

final class EditorActionListener implements TextView.OnEditorActionListener {

  private final FenceEditFragment owner;

  private EditorActionListener(FenceEditFragment owner) {
    this.owner = owner;
  }

  public static TextView.OnEditorActionListener create(FenceEditFragment owner) {
    return new EditorActionListener(owner);
  }

  @Override public final boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
    return FenceEditFragment.handleEditorAction(owner, i);
  }
}
