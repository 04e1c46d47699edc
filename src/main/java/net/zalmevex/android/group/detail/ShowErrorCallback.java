/*
 * Failure callback that expects a FamilonetException. It closes the loading dialog and then shows
 * the error through ErrorHandler on the details activity.
 */
package net.zalmevex.android.group.detail;

import net.zalmevex.android.api.FamilonetException;
import net.zalmevex.android.callbacks.ValueCallback;
import net.zalmevex.android.ui.loading.LoadingDialog;
import net.zalmevex.android.util.ErrorHandler;

final class ShowErrorCallback implements ValueCallback {
  private final GroupDetailsActivity.ActionHost host;
  private final LoadingDialog loadingDialog;

  @Override
  public void accept(Object value) {
    // The cast runs before the dialog is dismissed, so a value of any other type throws and leaves
    // the loading dialog on screen.
    FamilonetException familonetException = (FamilonetException) value;
    loadingDialog.dismissSafely();
    ErrorHandler.showError(host.activity, familonetException);
  }

  ShowErrorCallback(GroupDetailsActivity.ActionHost host, LoadingDialog loadingDialog) {
    this.host = host;
    this.loadingDialog = loadingDialog;
  }
}
