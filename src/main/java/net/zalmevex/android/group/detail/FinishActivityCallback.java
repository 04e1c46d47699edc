/*
 * Success callback that closes the loading dialog, sets the activity result and finishes the
 * activity.
 */
package net.zalmevex.android.group.detail;

import net.zalmevex.android.callbacks.VoidCallback;
import net.zalmevex.android.ui.loading.LoadingDialog;

final class FinishActivityCallback implements VoidCallback {
  private final GroupDetailsActivity.ActionHost host;
  private final LoadingDialog loadingDialog;

  @Override
  public void call() {
    loadingDialog.dismissSafely();
    // RESULT_OK
    host.activity.setResult(-1);
    // The result is set before finish so it is delivered when this screen closes.
    host.activity.finish();
  }

  FinishActivityCallback(GroupDetailsActivity.ActionHost host, LoadingDialog loadingDialog) {
    this.host = host;
    this.loadingDialog = loadingDialog;
  }
}
