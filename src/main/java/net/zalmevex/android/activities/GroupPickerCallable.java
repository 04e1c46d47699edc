/*
 * Callable that holds an activity and a Contact until it is called. call then returns whatever the
 * static GroupPickerActivity.createPickerItem yields for that stored pair.
 */
package net.zalmevex.android.activities;

import java.util.concurrent.Callable;

import net.zalmevex.android.ui.contact.Contact;

final class GroupPickerCallable implements Callable {
  private final GroupPickerActivity activity;

  private final Contact pickerItem;

  private GroupPickerCallable(GroupPickerActivity activity, Contact pickerItem) {
    this.activity = activity;
    this.pickerItem = pickerItem;
  }

  public static Callable create(GroupPickerActivity activity, Contact pickerItem) {
    return new GroupPickerCallable(activity, pickerItem);
  }

  @Override
  public final Object call() {
    return GroupPickerActivity.createPickerItem(activity, pickerItem);
  }
}
