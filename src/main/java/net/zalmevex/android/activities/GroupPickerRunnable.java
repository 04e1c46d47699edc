/*
 * Runnable bound to one GroupPickerActivity. Running it passes that activity to the static
 * GroupPickerActivity.runRefresh.
 */
package net.zalmevex.android.activities;

final class GroupPickerRunnable implements Runnable {
  private final GroupPickerActivity activity;

  private GroupPickerRunnable(GroupPickerActivity activity) {
    this.activity = activity;
  }

  public static Runnable create(GroupPickerActivity activity) {
    return new GroupPickerRunnable(activity);
  }

  @Override
  public final void run() {
    GroupPickerActivity.runRefresh(activity);
  }
}
