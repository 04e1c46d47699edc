/*
 * ValueCallback with a public constructor. accept discards the delivered value and calls the
 * static GroupPickerActivity.invokeCallback with the stored activity and VoidCallback.
 */
package net.zalmevex.android.activities;

import net.zalmevex.android.callbacks.ValueCallback;
import net.zalmevex.android.callbacks.VoidCallback;

public final class GroupPickerCallback implements ValueCallback {
  private final GroupPickerActivity activity;

  private final VoidCallback callback;

  public GroupPickerCallback(GroupPickerActivity activity, VoidCallback callback) {
    this.activity = activity;
    this.callback = callback;
  }

  @Override
  public final void accept(Object o) {
    GroupPickerActivity.invokeCallback(activity, callback);
  }
}
