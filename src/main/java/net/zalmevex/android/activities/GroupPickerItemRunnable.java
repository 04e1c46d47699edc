/*
 * Runnable that holds an activity and one Contact and, when run, passes both to the static
 * GroupPickerActivity.handlePickerItem. The contact is the one given at creation.
 */
package net.zalmevex.android.activities;

import net.zalmevex.android.ui.contact.Contact;

final class GroupPickerItemRunnable implements Runnable {
  private final GroupPickerActivity activity;

  private final Contact pickerItem;

  private GroupPickerItemRunnable(GroupPickerActivity activity, Contact pickerItem) {
    this.activity = activity;
    this.pickerItem = pickerItem;
  }

  public static Runnable create(GroupPickerActivity activity, Contact pickerItem) {
    return new GroupPickerItemRunnable(activity, pickerItem);
  }

  @Override
  public final void run() {
    GroupPickerActivity.handlePickerItem(activity, pickerItem);
  }
}
