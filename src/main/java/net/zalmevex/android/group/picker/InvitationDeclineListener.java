/*
 * Click handler for an invitation's decline button. It shows the row's progress bar and, if no
 * refresh is pending, asks the contact uploader to decline the invitation. The first callback
 * calls activity.onDecline with a DeclineProgressHider for this row; the second is a
 * GroupPickerCallback built from the activity and the same hider.
 */
package net.zalmevex.android.group.picker;

import android.view.View;

import net.zalmevex.android.activities.GroupPickerActivity;
import net.zalmevex.android.activities.GroupPickerCallback;
import net.zalmevex.android.callbacks.VoidCallback;
import net.zalmevex.android.model.InvitationModel;
import net.zalmevex.android.util.AnimationHelper;

final class InvitationDeclineListener implements View.OnClickListener {
    private final GroupPickerInvitationAdapterDelegate delegate;
    private final GroupPickerInvitationAdapterDelegate.InvitationViewHolder holder;
    private final InvitationModel invitation;

    private InvitationDeclineListener(GroupPickerInvitationAdapterDelegate delegate,
                                      GroupPickerInvitationAdapterDelegate.InvitationViewHolder holder,
                                      InvitationModel invitation) {
        this.delegate = delegate;
        this.holder = holder;
        this.invitation = invitation;
    }

    public static View.OnClickListener create(GroupPickerInvitationAdapterDelegate delegate,
                                              GroupPickerInvitationAdapterDelegate.InvitationViewHolder holder,
                                              InvitationModel invitation) {
        return new InvitationDeclineListener(delegate, holder, invitation);
    }

    @Override
    public void onClick(View v) {
        AnimationHelper.scaleFadeIn(holder.progressBar, 700, 0);
        GroupPickerActivity activity = delegate.activity;
        VoidCallback finishedCallback = new DeclineProgressHider(holder);
        // The accept listener shares this pending flag, so only one accept or decline request
        // starts while the flag is true; unlike accept, decline records no pending group id.
        if (!activity.refreshPending.getAndSet(true)) {
            activity.contactUploaderProvider.get().declineInvitation(invitation, () -> activity.onDecline(finishedCallback), new GroupPickerCallback(activity, finishedCallback));
        }
    }
}
