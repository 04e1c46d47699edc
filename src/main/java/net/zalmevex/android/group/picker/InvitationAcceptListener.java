/*
 * Click handler for an invitation's accept button. It shows the row's progress bar, and if no
 * refresh is already pending, it records the invitation's circle as the pending group and asks the
 * contact uploader to accept the invitation. The first callback given to acceptInvitation calls
 * activity.onAccept, and the second calls activity.refresh with an AcceptProgressHider for this
 * row.
 */
package net.zalmevex.android.group.picker;

import android.view.View;

import net.zalmevex.android.activities.GroupPickerActivity;
import net.zalmevex.android.callbacks.VoidCallback;
import net.zalmevex.android.model.InvitationModel;
import net.zalmevex.android.util.AnimationHelper;

final class InvitationAcceptListener implements View.OnClickListener {
    private final GroupPickerInvitationAdapterDelegate delegate;
    private final GroupPickerInvitationAdapterDelegate.InvitationViewHolder holder;
    private final InvitationModel invitation;

    private InvitationAcceptListener(GroupPickerInvitationAdapterDelegate delegate,
                                     GroupPickerInvitationAdapterDelegate.InvitationViewHolder holder,
                                     InvitationModel invitation) {
        this.delegate = delegate;
        this.holder = holder;
        this.invitation = invitation;
    }

    public static View.OnClickListener create(GroupPickerInvitationAdapterDelegate delegate,
                                              GroupPickerInvitationAdapterDelegate.InvitationViewHolder holder,
                                              InvitationModel invitation) {
        return new InvitationAcceptListener(delegate, holder, invitation);
    }

    @Override
    public void onClick(View v) {
        AnimationHelper.scaleFadeIn(holder.progressBar, 700, 0);
        GroupPickerActivity activity = delegate.activity;
        VoidCallback finishedCallback = new AcceptProgressHider(holder);
        // getAndSet checks and raises the activity's pending flag in one step, so while the flag
        // stays true, no further accept or decline request starts from any row.
        if (!activity.refreshPending.getAndSet(true)) {
            // Set before the request, so it is already in place when the accept callbacks run.
            activity.pendingGroupId = invitation.getCircleId();
            activity.contactUploaderProvider.get().acceptInvitation(invitation, () -> activity.onAccept(), () -> activity.refresh(finishedCallback));
        }
    }
}
