/*
 * Stateless dialog button handler that only dismisses the dialog; the single instance is created
 * at class load and getInstance returns it to every caller.
 */
package net.zalmevex.android.group.detail;

import android.content.DialogInterface;

final class DismissDialogListener implements DialogInterface.OnClickListener {
  private static final DismissDialogListener instance = new DismissDialogListener();

  @Override
  public void onClick(DialogInterface dialog, int which) {
    dialog.dismiss();
  }

  private DismissDialogListener() {
  }

  public static DialogInterface.OnClickListener getInstance() {
    return instance;
  }
}
