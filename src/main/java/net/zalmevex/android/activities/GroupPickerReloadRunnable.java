/*
 * Runnable bound to one GroupPickerActivity. Running it passes that activity to the static
 * GroupPickerActivity.reload.
 */
package net.zalmevex.android.activities;

final class GroupPickerReloadRunnable implements Runnable {
  private final GroupPickerActivity activity;

  private GroupPickerReloadRunnable(GroupPickerActivity activity) {
    this.activity = activity;
  }

  public static Runnable create(GroupPickerActivity activity) {
    return new GroupPickerReloadRunnable(activity);
  }

  @Override
  public final void run() {
    GroupPickerActivity.reload(activity);
  }
}
