package net.zalmevex.android.group.detail;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import net.zalmevex.android.FamilonetApplication;
import net.zalmevex.android.beta.R;
import net.zalmevex.android.callbacks.ValueCallback;

/**
 * The open invitations row of the group details list: one chip per invitation.
 */
public final class GroupDetailsAdapterInvites {

    final Context context;
    final InvitationActions invitationActions;

    GroupDetailsAdapterInvites(FamilonetApplication context, InvitationActions invitationActions) {
        this.context = context;
        this.invitationActions = invitationActions;
    }

    /**
     * Receives the InvitationModel of the chip that was tapped.
     */
    public interface InvitationActions extends ValueCallback {}

    static final class InvitationHolder extends RecyclerView.ViewHolder {
        final ViewGroup view;

        InvitationHolder(View itemView) {
            super(itemView);
            view = (ViewGroup) itemView.findViewById(R.id.group_details_invites_container);
        }
    }
}
