/*
 * Binds a GroupActivity and a Uri captured at creation into a Runnable, so the pair can be posted
 * now and later handed together to GroupActivity.access$5200 when run.
 */
package net.zalmevex.android.activities;

import android.net.Uri;

final class GroupActivityUriRunnable implements Runnable {
  private final GroupActivity activity;
    private final Uri uri;

  private GroupActivityUriRunnable(final GroupActivity activity, final Uri uri) {
      this.activity = activity;
      this.uri = uri;
  }

  public static Runnable create(final GroupActivity activity, final Uri uri) { return new GroupActivityUriRunnable(activity, uri); }

  @Override public final void run() {
      GroupActivity.access$5200(activity, uri);
  }
}
