/*
 * Turns the server's reply to a circle request into callbacks. A reply counts as successful under
 * the same four checks used for initialisation: HTTP success, a non-null body, and successful
 * circle and join parts. On success the invitation results are scanned and the new circle's id
 * goes to onSuccess; otherwise only onFailure runs. Nothing is stored here.
 */
package net.zalmevex.android.fence;

import java.util.List;

import net.zalmevex.android.callbacks.ValueCallback;
import net.zalmevex.android.callbacks.VoidCallback;
import net.zalmevex.android.model.CircleModel;
import net.zalmevex.android.model.InvitationModel;
import net.zalmevex.android.model.responses.AbstractResponseObject;
import net.zalmevex.android.model.responses.CircleInitResponse;
import net.zalmevex.android.util.CallbackUtils;
import net.zalmevex.android.util.CollectionUtils2;

import retrofit2.Response;

import rx.functions.Action1;

final class CircleJoinResultHandler implements Action1<Response<CircleInitResponse>> {

    private final CircleRepository interactor;
    private final VoidCallback onInvitationsFailed;
    /**
     * Raw type; receives the id string of the circle taken from the response.
     */
    private final ValueCallback onSuccess;
    private final VoidCallback onFailure;

    CircleJoinResultHandler(CircleRepository interactor, VoidCallback onInvitationsFailed,
            ValueCallback onSuccess, VoidCallback onFailure) {
        this.interactor = interactor;
        this.onInvitationsFailed = onInvitationsFailed;
        this.onSuccess = onSuccess;
        this.onFailure = onFailure;
    }

    @Override
    public void call(Response<CircleInitResponse> initResponse) {
        CircleInitResponse circleInitResponse = initResponse.body();
        if (initResponse.isSuccessful() && circleInitResponse != null &&
                circleInitResponse.getCircle().isResponseSuccess() &&
                circleInitResponse.getJoin().isResponseSuccess()) {
            boolean failure = false;
            List<AbstractResponseObject<InvitationModel>> invitations =
                    initResponse.body().getInvitations();
            if (!CollectionUtils2.isNullOrEmpty(invitations)) {
                //if responses were not successful
                for (AbstractResponseObject<InvitationModel> invitation : invitations) {
                    if (!invitation.isResponseSuccess()) {
                        failure = true;
                        break;
                    }
                }
            }
            // onInvitationsFailed fires before onSuccess, so both run when some invitation failed.
            if (failure) {
                CallbackUtils.invokeCallback(onInvitationsFailed);
            }

            CircleModel circleModel = circleInitResponse.getCircle().getModel();
            CallbackUtils.invokeValueCallback(onSuccess, circleModel.getId());
        } else {
            // Covers every failed check, including an unsuccessful HTTP status or a missing body.
            CallbackUtils.invokeCallback(onFailure);
        }
    }
}
