/*
 * Declares invitation operations: sending a list, optionally with notifications; cancelling a
 * list; and accepting, declining or answering a single invitation, where respondInvitation chooses
 * by its accept flag. Only sendInvitations returns an RxJava Subscription, and only
 * declineInvitation reports failure with a Throwable.
 */
package net.zalmevex.android.fence;

import java.util.List;

import net.zalmevex.android.callbacks.ValueCallback;
import net.zalmevex.android.callbacks.VoidCallback;
import net.zalmevex.android.model.InvitationModel;

import rx.Subscription;

public interface InvitationService {

    Subscription sendInvitations(List<InvitationModel> invitations, boolean sendNotifications,
            VoidCallback onSuccess, VoidCallback onFailure);

    void cancelInvitations(List<InvitationModel> invitations, VoidCallback onSuccess,
            VoidCallback onFailure);

    void acceptInvitation(InvitationModel invitation, VoidCallback onSuccess,
            VoidCallback onFailure);

    void declineInvitation(InvitationModel invitation,
            VoidCallback onSuccess, ValueCallback<Throwable> onFailure);

    void respondInvitation(InvitationModel invitation,
            VoidCallback onSuccess, VoidCallback onFailure, boolean accept);
}
