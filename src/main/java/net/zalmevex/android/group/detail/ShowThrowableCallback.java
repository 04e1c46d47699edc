package net.zalmevex.android.group.detail;

import net.zalmevex.android.callbacks.ValueCallback;
import net.zalmevex.android.ui.loading.LoadingDialog;
import net.zalmevex.android.util.ErrorHandler;

/**
 * Failure path of cancelling an invitation. The value must be a Throwable, or the cast throws. The
 * loading dialog closes before the error appears.
 */
final class ShowThrowableCallback implements ValueCallback {
  private final GroupDetailsActivity.ActionHost host;
  private final LoadingDialog loadingDialog;

  @Override
  public void accept(Object value) {
    Throwable throwable = (Throwable) value;
    loadingDialog.dismissSafely();
    ErrorHandler.showError(host.activity, throwable);
  }

  ShowThrowableCallback(GroupDetailsActivity.ActionHost host, LoadingDialog loadingDialog) {
    this.host = host;
    this.loadingDialog = loadingDialog;
  }
}
