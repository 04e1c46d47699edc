/*
 * Runnable that holds an activity and a VoidCallback and, when run, passes both to the static
 * GroupPickerActivity.handleCallback. Its siblings are identical apart from the handler.
 */
package net.zalmevex.android.activities;

import net.zalmevex.android.callbacks.VoidCallback;

final class GroupPickerCallbackRunnable implements Runnable {
  private final GroupPickerActivity activity;

  private final VoidCallback callback;

  private GroupPickerCallbackRunnable(GroupPickerActivity activity, VoidCallback callback) {
    this.activity = activity;
    this.callback = callback;
  }

  public static Runnable create(GroupPickerActivity activity, VoidCallback callback) {
    return new GroupPickerCallbackRunnable(activity, callback);
  }

  @Override
  public final void run() {
    GroupPickerActivity.handleCallback(activity, callback);
  }
}
