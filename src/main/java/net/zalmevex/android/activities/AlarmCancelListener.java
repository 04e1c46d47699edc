/*
 * Dialog cancel listener bound to one AlarmActivity. Each cancel passes that stored activity to
 * the static AlarmActivity.onDialogCancelled and ignores the dialog argument.
 */
package net.zalmevex.android.activities;

import android.content.DialogInterface;

final class AlarmCancelListener implements DialogInterface.OnCancelListener {
  private final AlarmActivity activity;

  private AlarmCancelListener(AlarmActivity activity) {
    this.activity = activity;
  }

  public static DialogInterface.OnCancelListener create(AlarmActivity activity) {
    return new AlarmCancelListener(activity);
  }

  @Override
  public final void onCancel(DialogInterface dialogInterface) {
    AlarmActivity.onDialogCancelled(activity);
  }
}
