/*
 * Wraps a GroupActivity as a Runnable built through create, so each run passes the activity to
 * GroupActivity.access$5300 on whatever thread executes it.
 */
package net.zalmevex.android.activities;

final class GroupActivityRunnable implements Runnable {
  private final GroupActivity activity;

  private GroupActivityRunnable(final GroupActivity activity) { this.activity = activity; }

  public static Runnable create(final GroupActivity activity) { return new GroupActivityRunnable(activity); }

  @Override public final void run() {
    GroupActivity.access$5300(activity);
  }
}
