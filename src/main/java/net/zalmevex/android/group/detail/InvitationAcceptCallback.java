package net.zalmevex.android.group.detail;

import net.zalmevex.android.fence.InvitationService;
import net.zalmevex.android.model.InvitationModel;
import net.zalmevex.android.ui.loading.LoadingDialog;

/**
 * Cancels (deletes) the tapped open invitation; the value must be an InvitationModel. On success
 * the details refresh, on failure the error shows, and both paths close the loading dialog.
 */
final class InvitationAcceptCallback implements GroupDetailsAdapterInvites.InvitationActions {
  private final GroupDetailsActivity.ActionHost host;
  private final InvitationService invitationService;

  @Override
  public void accept(Object value) {
    InvitationModel invitation = (InvitationModel) value;
    LoadingDialog loadingDialog = LoadingDialog.show(host.activity);
    invitationService.declineInvitation(
        invitation,
        new RefreshGroupCallback(host, loadingDialog),
        new ShowThrowableCallback(host, loadingDialog));
  }

  InvitationAcceptCallback(GroupDetailsActivity.ActionHost host, InvitationService invitationService) {
    this.host = host;
    this.invitationService = invitationService;
  }
}
