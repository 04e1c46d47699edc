package net.zalmevex.android.ui.widget;

import android.view.View;

import net.zalmevex.android.callbacks.ValueCallback;
import net.zalmevex.android.model.InvitationModel;

/**
 * Listener for clicks on invitations.
 * Stores a reference to the invitation and a callback to delegate the handling
 * of the click to.
 */
public final class InvitationClickListener implements View.OnClickListener {

    private final ValueCallback<InvitationModel> callback;
    private final InvitationModel invitation;

    /**
     * Instances come only from create, which binds one invitation to one callback.
     */
    private InvitationClickListener(
            ValueCallback<InvitationModel> callback,
            InvitationModel invitation
    ) {
        this.callback = callback;
        this.invitation = invitation;
    }

    public static View.OnClickListener create(
            ValueCallback<InvitationModel> callback,
            InvitationModel invitation
    ) {
        return new InvitationClickListener(callback, invitation);
    }

    @Override
    public final void onClick(View view) {
        // The clicked view is ignored, and the callback always gets the invitation bound at
        // creation, so each row needs its own listener.
        callback.accept(invitation);
    }

}
