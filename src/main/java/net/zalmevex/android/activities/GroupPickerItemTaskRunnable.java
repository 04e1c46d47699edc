/*
 * Runnable that holds an activity and one Contact and, when run, passes both to the static
 * GroupPickerActivity.handlePickerItemTask. The item runnable above calls handlePickerItem
 * instead.
 */
package net.zalmevex.android.activities;

import net.zalmevex.android.ui.contact.Contact;

final class GroupPickerItemTaskRunnable implements Runnable {
  private final GroupPickerActivity activity;

  private final Contact pickerItem;

  private GroupPickerItemTaskRunnable(GroupPickerActivity activity, Contact pickerItem) {
    this.activity = activity;
    this.pickerItem = pickerItem;
  }

  public static Runnable create(GroupPickerActivity activity, Contact pickerItem) {
    return new GroupPickerItemTaskRunnable(activity, pickerItem);
  }

  @Override
  public final void run() {
    GroupPickerActivity.handlePickerItemTask(activity, pickerItem);
  }
}
