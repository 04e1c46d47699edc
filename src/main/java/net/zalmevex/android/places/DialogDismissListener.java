/*
 * Dismiss listener that passes the owning FenceEditFragment and an edit mode, both fixed by
 * create, to FenceEditFragment.onDialogDismissed each time the dialog closes, whatever closed it.
 */
package net.zalmevex.android.places;

import android.content.DialogInterface;

import net.zalmevex.android.activities.FencesEditActivity;

final class DialogDismissListener implements DialogInterface.OnDismissListener {

  private final FenceEditFragment owner;
  /**
   * Handed on unchanged at each dismissal; despite its name it holds a FencesEditActivity.EditMode
   * value.
   */
  private final FencesEditActivity.EditMode dismissedListener;

  private DialogDismissListener(FenceEditFragment owner,
      FencesEditActivity.EditMode dismissedListener) {
    this.owner = owner;
    this.dismissedListener = dismissedListener;
  }

  public static DialogInterface.OnDismissListener create(FenceEditFragment owner,
      FencesEditActivity.EditMode dismissedListener) {
    return new DialogDismissListener(owner, dismissedListener);
  }

  @Override public final void onDismiss(DialogInterface dialogInterface) {
    FenceEditFragment.onDialogDismissed(owner, dismissedListener);
  }
}
