/*
 * Stateless dialog click listener shared as one instance. Each click hands only the dialog to the
 * static AlbumSliderActivity.onDialogDismiss, and the button index is dropped.
 */
package net.zalmevex.android.activities;

import android.content.DialogInterface;

final class AlbumSliderDismissListener implements DialogInterface.OnClickListener {
  private static final AlbumSliderDismissListener INSTANCE = new AlbumSliderDismissListener();

  private AlbumSliderDismissListener() {
  }

  public static DialogInterface.OnClickListener getInstance() {
    return INSTANCE;
  }

  @Override
  public final void onClick(DialogInterface dialogInterface, int i) {
    AlbumSliderActivity.onDialogDismiss(dialogInterface);
  }
}
