/*
 * Each dismissal of the dialog this listener is attached to calls onDialogDismissed on the
 * AlarmActivity.SendAlertTask it was built with.
 */
package net.zalmevex.android.activities;

import android.content.DialogInterface;

/**
 * Closes the alarm screen once the "alarm sent" message goes away.
 */
final class SendDismissListener implements DialogInterface.OnDismissListener {
  private final AlarmActivity.SendAlertTask task;

  private SendDismissListener(AlarmActivity.SendAlertTask task) {
    this.task = task;
  }

  public static DialogInterface.OnDismissListener create(AlarmActivity.SendAlertTask task) {
    return new SendDismissListener(task);
  }

  @Override
  public final void onDismiss(DialogInterface dialogInterface) {
    // The dialog argument is ignored.
    task.onDialogDismissed();
  }
}
