/*
 * Runnable bound to one GroupActivity. Running it calls that activity's checkInFromFragment
 * instance method.
 */
package net.zalmevex.android.activities;

final class GroupRefreshRunnable implements Runnable {
  private final GroupActivity activity;

  private GroupRefreshRunnable(GroupActivity activity) {
    this.activity = activity;
  }

  public static Runnable create(GroupActivity activity) {
    return new GroupRefreshRunnable(activity);
  }

  @Override
  public final void run() {
    activity.checkInFromFragment();
  }
}
