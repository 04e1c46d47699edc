/*
 * Click listener, made through its package-private constructor, that passes its activity to the
 * static GroupPickerActivity.addGroup.
 */
package net.zalmevex.android.activities;

import android.view.View;

final class GroupPickerAddClickListener implements View.OnClickListener {
  private final GroupPickerActivity activity;

  GroupPickerAddClickListener(GroupPickerActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onClick(View view) {
    GroupPickerActivity.addGroup(activity);
  }
}
