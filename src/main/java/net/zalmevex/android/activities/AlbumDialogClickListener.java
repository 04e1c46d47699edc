/*
 * Dialog click listener tied to one AlbumActivity. Each click passes the clicked dialog to its
 * onDialogClick and drops the button index, so every button gets the same handling.
 */
package net.zalmevex.android.activities;

import android.content.DialogInterface;

final class AlbumDialogClickListener implements DialogInterface.OnClickListener {
  private final AlbumActivity activity;

  private AlbumDialogClickListener(AlbumActivity activity) {
    this.activity = activity;
  }

  public static DialogInterface.OnClickListener create(AlbumActivity activity) {
    return new AlbumDialogClickListener(activity);
  }

  @Override
  public final void onClick(DialogInterface dialogInterface, int i) {
    activity.onDialogClick(dialogInterface);
  }
}
