/*
 * Wraps a GroupActivity as a View.OnClickListener built through create; every click ignores which
 * view was clicked and calls the activity's performCheckIn.
 */
package net.zalmevex.android.activities;

import android.view.View;

final class GroupActivityPrimaryClickListener implements View.OnClickListener {
  private final GroupActivity activity;

  private GroupActivityPrimaryClickListener(final GroupActivity activity) { this.activity = activity; }

  public static View.OnClickListener create(final GroupActivity activity) { return new GroupActivityPrimaryClickListener(activity); }

  @Override public final void onClick(View view) {
    activity.performCheckIn();
  }
}
