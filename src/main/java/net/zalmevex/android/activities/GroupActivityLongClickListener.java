/*
 * Adapts a GroupActivity into a View.OnLongClickListener: create wraps the activity, and each long
 * click passes the view to GroupActivity.access$5000, whose boolean result is returned as the
 * consumed flag.
 */
package net.zalmevex.android.activities;

import android.view.View;

final class GroupActivityLongClickListener implements View.OnLongClickListener {
  private final GroupActivity activity;

  private GroupActivityLongClickListener(final GroupActivity activity) { this.activity = activity; }

  public static View.OnLongClickListener create(final GroupActivity activity) { return new GroupActivityLongClickListener(activity); }

  @Override public final boolean onLongClick(View view) {
    return GroupActivity.access$5000(activity, view);
  }
}
