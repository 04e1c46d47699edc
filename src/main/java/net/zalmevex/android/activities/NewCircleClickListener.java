/*
 * View click listener bound to one NewCircleActivity. Each click calls onCreateClicked, whatever
 * view was clicked.
 */
package net.zalmevex.android.activities;

import android.view.View;

final class NewCircleClickListener implements View.OnClickListener {
  private final NewCircleActivity activity;

  private NewCircleClickListener(NewCircleActivity activity) {
    this.activity = activity;
  }

  public static View.OnClickListener create(NewCircleActivity activity) {
    return new NewCircleClickListener(activity);
  }

  @Override
  public final void onClick(View view) {
    activity.onCreateClicked();
  }
}
