/*
 * Relays the end of a dialog to the AlarmActivity.DeactivateTask given at creation, which handles
 * it in onDialogDismissed; the listener holds no other state.
 */
package net.zalmevex.android.activities;

import android.content.DialogInterface;

/**
 * Closes the alarm screen once the "alarm deactivated" message goes away.
 */
final class DeactivateDismissListener implements DialogInterface.OnDismissListener {
  private final AlarmActivity.DeactivateTask task;

  private DeactivateDismissListener(AlarmActivity.DeactivateTask task) {
    this.task = task;
  }

  public static DialogInterface.OnDismissListener create(AlarmActivity.DeactivateTask task) {
    return new DeactivateDismissListener(task);
  }

  @Override
  public final void onDismiss(DialogInterface dialogInterface) {
    // Which dialog was dismissed is not checked.
    task.onDialogDismissed();
  }
}
