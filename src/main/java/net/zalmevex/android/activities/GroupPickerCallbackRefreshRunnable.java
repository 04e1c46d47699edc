/*
 * Runnable that holds an activity and a VoidCallback and, when run, passes both to the static
 * GroupPickerActivity.handleCallbackRefresh. It differs from its sibling runnables only in the
 * handler it calls.
 */
package net.zalmevex.android.activities;

import net.zalmevex.android.callbacks.VoidCallback;

final class GroupPickerCallbackRefreshRunnable implements Runnable {
  private final GroupPickerActivity activity;

  private final VoidCallback callback;

  private GroupPickerCallbackRefreshRunnable(GroupPickerActivity activity,
      VoidCallback callback) {
    this.activity = activity;
    this.callback = callback;
  }

  public static Runnable create(GroupPickerActivity activity, VoidCallback callback) {
    return new GroupPickerCallbackRefreshRunnable(activity, callback);
  }

  @Override
  public final void run() {
    GroupPickerActivity.handleCallbackRefresh(activity, callback);
  }
}
