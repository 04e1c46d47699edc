/*
 * Runnable that holds an activity and a VoidCallback and, when run, passes both to the static
 * GroupPickerActivity.handleCallbackTask. Its siblings are identical except for that target.
 */
package net.zalmevex.android.activities;

import net.zalmevex.android.callbacks.VoidCallback;

final class GroupPickerCallbackTaskRunnable implements Runnable {
  private final GroupPickerActivity activity;

  private final VoidCallback callback;

  private GroupPickerCallbackTaskRunnable(GroupPickerActivity activity,
      VoidCallback callback) {
    this.activity = activity;
    this.callback = callback;
  }

  public static Runnable create(GroupPickerActivity activity, VoidCallback callback) {
    return new GroupPickerCallbackTaskRunnable(activity, callback);
  }

  @Override
  public final void run() {
    GroupPickerActivity.handleCallbackTask(activity, callback);
  }
}
