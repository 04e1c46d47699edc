/*
 * View click listener bound to one FencesEditActivity. Each click calls saveFence, whatever view
 * was clicked.
 */
package net.zalmevex.android.activities;

import android.view.View;

final class FencesEditSaveClickListener implements View.OnClickListener {
  private final FencesEditActivity activity;

  private FencesEditSaveClickListener(FencesEditActivity activity) {
    this.activity = activity;
  }

  public static View.OnClickListener create(FencesEditActivity activity) {
    return new FencesEditSaveClickListener(activity);
  }

  @Override
  public final void onClick(View view) {
    activity.saveFence();
  }
}
