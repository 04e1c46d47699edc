/*
 * Asks the user to confirm leaving the current circle in an alert dialog themed by DialogHelper.
 * Cancel only dismisses the dialog; the positive button hands off to LeaveCircleListener, which
 * performs the leave with the same host and CircleService.
 */
package net.zalmevex.android.group.detail;

import android.app.AlertDialog;

import net.zalmevex.android.beta.R;
import net.zalmevex.android.fence.CircleService;
import net.zalmevex.android.ui.DialogHelper;

final class LeaveCircleDialogAction implements GroupDetailsAdapter.LeaveGroupActions {
  private final GroupDetailsActivity.ActionHost host;
  private final CircleService circleService;

  @Override
  public void call() {
    AlertDialog.Builder builder = new AlertDialog.Builder(host.activity, DialogHelper.getDialogTheme());
    builder.setTitle(R.string.circle_info_leave_circle);
    builder.setMessage(R.string.delete_own_member_title);
    builder.setNegativeButton(android.R.string.cancel, DismissDialogListener.getInstance());
    builder.setPositiveButton(android.R.string.yes, LeaveCircleListener.create(host, circleService));
    // The circle is not changed when the dialog is shown; the leave request starts only after the
    // user presses the positive button.
    builder.show();
  }

  LeaveCircleDialogAction(GroupDetailsActivity.ActionHost host, CircleService circleService) {
    this.host = host;
    this.circleService = circleService;
  }
}
