/*
 * View click listener bound to one FencesEditActivity. Each click calls confirmDeleteFence,
 * whatever view was clicked.
 */
package net.zalmevex.android.activities;

import android.view.View;

final class FencesEditDeleteClickListener implements View.OnClickListener {
  private final FencesEditActivity activity;

  private FencesEditDeleteClickListener(FencesEditActivity activity) {
    this.activity = activity;
  }

  public static View.OnClickListener create(FencesEditActivity activity) {
    return new FencesEditDeleteClickListener(activity);
  }

  @Override
  public final void onClick(View view) {
    activity.confirmDeleteFence();
  }
}
