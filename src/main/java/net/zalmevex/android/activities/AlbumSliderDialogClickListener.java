/*
 * Dialog click listener holding an activity and a position. A click calls onDialogItemClick with
 * the stored position, not with the index the dialog reports.
 */
package net.zalmevex.android.activities;

import android.content.DialogInterface;

final class AlbumSliderDialogClickListener implements DialogInterface.OnClickListener {
  private final AlbumSliderActivity activity;

  /**
   * Fixed when create is called, so every click on this listener reports the same position.
   */
  private final int position;

  private AlbumSliderDialogClickListener(AlbumSliderActivity activity, int position) {
    this.activity = activity;
    this.position = position;
  }

  public static DialogInterface.OnClickListener create(AlbumSliderActivity activity, int position) {
    return new AlbumSliderDialogClickListener(activity, position);
  }

  @Override
  public final void onClick(DialogInterface dialogInterface, int i) {
    activity.onDialogItemClick(position, dialogInterface);
  }
}
