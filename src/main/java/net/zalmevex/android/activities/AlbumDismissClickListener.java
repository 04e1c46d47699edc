/*
 * Stateless dialog click listener shared as a single instance. Each click passes only the dialog
 * to the static AlbumActivity.onDismissClick and ignores the button index.
 */
package net.zalmevex.android.activities;

import android.content.DialogInterface;

final class AlbumDismissClickListener implements DialogInterface.OnClickListener {
  private static final AlbumDismissClickListener INSTANCE = new AlbumDismissClickListener();

  private AlbumDismissClickListener() {
  }

  public static DialogInterface.OnClickListener getInstance() {
    return INSTANCE;
  }

  @Override
  public final void onClick(DialogInterface dialogInterface, int i) {
    AlbumActivity.onDismissClick(dialogInterface);
  }
}
