/*
 * Click listener, made through its package-private constructor, that passes its activity to the
 * static GroupPickerActivity.cancelAdd.
 */
package net.zalmevex.android.activities;

import android.view.View;

final class GroupPickerCancelClickListener implements View.OnClickListener {
  private final GroupPickerActivity activity;

  GroupPickerCancelClickListener(GroupPickerActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onClick(View view) {
    GroupPickerActivity.cancelAdd(activity);
  }
}
