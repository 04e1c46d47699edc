/*
 * Item click listener for one NewCircleActivity. It forwards only the clicked position to
 * onItemClicked and drops the adapter view, the row view and the row id.
 */
package net.zalmevex.android.activities;

import android.view.View;
import android.widget.AdapterView;

final class CircleItemClickListener implements AdapterView.OnItemClickListener {
  private final NewCircleActivity activity;

  private CircleItemClickListener(NewCircleActivity activity) {
    this.activity = activity;
  }

  public static AdapterView.OnItemClickListener create(NewCircleActivity activity) {
    return new CircleItemClickListener(activity);
  }

  @Override
  public final void onItemClick(AdapterView adapterView, View view, int i, long l) {
    activity.onItemClicked(i);
  }
}
