/*
 * Hides an invitation row's progress bar after a decline; InvitationDeclineListener creates one
 * per click and passes it into both decline callbacks.
 */
package net.zalmevex.android.group.picker;

import android.view.View;

import net.zalmevex.android.callbacks.VoidCallback;

final class DeclineProgressHider implements VoidCallback {
    private final GroupPickerInvitationAdapterDelegate.InvitationViewHolder holder;

    DeclineProgressHider(GroupPickerInvitationAdapterDelegate.InvitationViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void call() {
        holder.progressBar.setVisibility(View.INVISIBLE);
    }
}
