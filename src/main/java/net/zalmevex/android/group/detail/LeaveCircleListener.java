/*
 * Handles the confirm button of the leave dialog. It dismisses that dialog, shows a loading dialog
 * and asks CircleService to remove the current user from the activity's circle. On success
 * FinishActivityCallback closes the screen; on failure ShowErrorCallback shows the error. Both
 * callbacks receive the same loading dialog, so either path closes it.
 */
package net.zalmevex.android.group.detail;

import android.content.DialogInterface;

import net.zalmevex.android.fence.CircleService;
import net.zalmevex.android.persistance.DataStore;
import net.zalmevex.android.ui.loading.LoadingDialog;

final class LeaveCircleListener implements DialogInterface.OnClickListener {
  private final GroupDetailsActivity.ActionHost host;
  private final CircleService circleService;

  @Override
  public void onClick(DialogInterface dialog, int which) {
    // The confirm dialog is closed before the request starts, so only the loading dialog remains
    // visible while it runs.
    dialog.dismiss();
    LoadingDialog loadingDialog = LoadingDialog.show(host.activity);
    circleService.leaveCircle(
        DataStore.from(host.activity).getCurrentUser(),
        host.activity.circle,
        new FinishActivityCallback(host, loadingDialog),
        new ShowErrorCallback(host, loadingDialog));
  }

  private LeaveCircleListener(GroupDetailsActivity.ActionHost host, CircleService circleService) {
    this.host = host;
    this.circleService = circleService;
  }

  public static DialogInterface.OnClickListener create(
      GroupDetailsActivity.ActionHost host, CircleService circleService) {
    return new LeaveCircleListener(host, circleService);
  }
}
