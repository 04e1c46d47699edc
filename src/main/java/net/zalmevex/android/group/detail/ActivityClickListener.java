/*
 * Turns a view click into a call to GroupDetailsActivity.onHeaderClicked with the activity
 * captured at creation; create is the only way to build one, because the constructor is private.
 */
package net.zalmevex.android.group.detail;

import android.view.View;

final class ActivityClickListener implements View.OnClickListener {
  private final GroupDetailsActivity activity;

  private ActivityClickListener(GroupDetailsActivity activity) {
    this.activity = activity;
  }

  public static View.OnClickListener create(GroupDetailsActivity activity) {
    return new ActivityClickListener(activity);
  }

  @Override
  public void onClick(View view) {
    GroupDetailsActivity.onHeaderClicked(activity);
  }
}
