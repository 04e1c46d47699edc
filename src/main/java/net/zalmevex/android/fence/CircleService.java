/*
 * Declares circle operations: creating a circle with invitations, deleting it, leaving it as a
 * given user, and loading users by id. Creation returns an RxJava Subscription and reports a
 * failed circle and failed invitations through separate callbacks, onFailure and
 * onInvitationsFailed. loadUsers returns its list directly.
 */
package net.zalmevex.android.fence;

import java.util.List;

import net.zalmevex.android.api.FamilonetException;
import net.zalmevex.android.callbacks.ValueCallback;
import net.zalmevex.android.callbacks.VoidCallback;
import net.zalmevex.android.model.CircleModel;
import net.zalmevex.android.model.InvitationModel;
import net.zalmevex.android.model.UserModel;

import rx.Subscription;

public interface CircleService {

    Subscription createCircle(CircleModel circle, List<InvitationModel> invitations,
            ValueCallback<String> onSuccess, VoidCallback onFailure,
            VoidCallback onInvitationsFailed);

    void deleteCircle(CircleModel circle, VoidCallback onSuccess,
            ValueCallback<FamilonetException> onFailure);

    void leaveCircle(UserModel user, CircleModel circle, VoidCallback onSuccess,
            ValueCallback<FamilonetException> onFailure);

    List<UserModel> loadUsers(String[] userIds);
}
