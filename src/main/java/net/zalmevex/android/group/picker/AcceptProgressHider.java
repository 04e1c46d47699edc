/*
 * Hides an invitation row's progress bar after an accept request; InvitationAcceptListener creates
 * one per click and passes it to the activity's refresh.
 */
package net.zalmevex.android.group.picker;

import android.view.View;

import net.zalmevex.android.callbacks.VoidCallback;

final class AcceptProgressHider implements VoidCallback {
    private final GroupPickerInvitationAdapterDelegate.InvitationViewHolder holder;

    AcceptProgressHider(GroupPickerInvitationAdapterDelegate.InvitationViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void call() {
        holder.progressBar.setVisibility(View.INVISIBLE);
    }

}
