/*
 * Dialog button listener that ignores which dialog and button fired and calls
 * FenceEditFragment.onDialogConfirmed with the fragment captured by create.
 */
package net.zalmevex.android.places;

import android.content.DialogInterface;

public final class DialogClickListener implements DialogInterface.OnClickListener {

  private final FenceEditFragment owner;

  private DialogClickListener(FenceEditFragment owner) {
    this.owner = owner;
  }

  public static DialogInterface.OnClickListener create(FenceEditFragment owner) {
    return new DialogClickListener(owner);
  }

  @Override public final void onClick(DialogInterface dialogInterface, int i) {
    FenceEditFragment.onDialogConfirmed(owner);
  }
}
