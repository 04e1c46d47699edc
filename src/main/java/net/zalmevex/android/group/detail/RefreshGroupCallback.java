/*
 * Success callback for group changes. It closes the loading dialog and then has
 * GroupDetailsActivity reload the details, leaving the activity open, unlike
 * FinishActivityCallback.
 */
package net.zalmevex.android.group.detail;

import net.zalmevex.android.callbacks.VoidCallback;
import net.zalmevex.android.ui.loading.LoadingDialog;

final class RefreshGroupCallback implements VoidCallback {
  private final GroupDetailsActivity.ActionHost host;
  private final LoadingDialog loadingDialog;

  @Override
  public void call() {
    loadingDialog.dismissSafely();
    GroupDetailsActivity.refreshDetails(host.activity);
  }

  RefreshGroupCallback(GroupDetailsActivity.ActionHost host, LoadingDialog loadingDialog) {
    this.host = host;
    this.loadingDialog = loadingDialog;
  }
}
