/*
 * Submits the profile setup form when the keyboard's Done action fires, unless the fragment's
 * submitting flag shows that a submission is already running. Returning false leaves the event
 * unconsumed, so the editor's default handling still runs.
 */
package net.zalmevex.android.intro;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

final class EditorActionSubmitListener implements TextView.OnEditorActionListener {

  private final SetupProfileFragment owner;

  private EditorActionSubmitListener(SetupProfileFragment owner) {
    this.owner = owner;
  }

  public static TextView.OnEditorActionListener create(SetupProfileFragment owner) {
    return new EditorActionSubmitListener(owner);
  }

  @Override
  public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
    switch (actionId) {
      case EditorInfo.IME_ACTION_DONE:
        if (!owner.submitting) owner.submit();
        break;
    }
    return false;
  }
}
