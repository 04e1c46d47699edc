/*
 * A value callback tied to one invitation: whatever value it receives, it reports the stored
 * invitation to the invitation actions of the invites adapter through CallbackUtils.
 */
package net.zalmevex.android.group.detail;

import net.zalmevex.android.callbacks.ValueCallback;
import net.zalmevex.android.model.InvitationModel;
import net.zalmevex.android.util.CallbackUtils;

final class InvitationCancelAction implements ValueCallback {
    private final GroupDetailsAdapterInvites adapter;
    private final InvitationModel invitation;

    InvitationCancelAction(GroupDetailsAdapterInvites adapter, InvitationModel invitation) {
        this.adapter = adapter;
        this.invitation = invitation;
    }

    @Override
    public void accept(Object object) {
        CallbackUtils.invokeValueCallback(adapter.invitationActions, invitation);
    }
}
