/*
 * Handles the server's reply to a circle setup request as an RxJava action. The reply is acted on
 * only when four checks pass: the HTTP call succeeded, a body came back, and both its circle part
 * and its join part report success. In that case it stores the circle and then the user in the
 * data store, and sends each invitation whose own part succeeded. It then calls for an account
 * refresh and a forced start of the web socket service. Any other reply is ignored, with no
 * callback or log.
 */
package net.zalmevex.android.fence;

import java.util.List;

import net.zalmevex.android.model.CircleModel;
import net.zalmevex.android.model.InvitationModel;
import net.zalmevex.android.model.responses.AbstractResponseObject;
import net.zalmevex.android.model.responses.CircleInitResponse;
import net.zalmevex.android.service.RefreshAccountService;
import net.zalmevex.android.service.websocket.WebSocketService;
import net.zalmevex.android.util.CollectionUtils2;
import net.zalmevex.android.util.InvitationSender;

import retrofit2.Response;

import rx.functions.Action1;

final class CircleInitHandler implements Action1<Response<CircleInitResponse>> {

    /**
     * Repository whose package-visible dataStore and app fields supply the storage and the
     * application context used below.
     */
    private final CircleRepository interactor;

    CircleInitHandler(CircleRepository interactor) {
        this.interactor = interactor;
    }

    @Override
    public void call(Response<CircleInitResponse> initResponseResponse) {
        CircleInitResponse initResponse = initResponseResponse.body();
        if (initResponseResponse.isSuccessful() && initResponse != null
                && initResponse.getCircle().isResponseSuccess() && initResponse.getJoin()
                .isResponseSuccess()) {
            CircleModel circle = initResponse.getCircle().getModel();
            interactor.dataStore.storeModel(circle);
            interactor.dataStore.storeModel(initResponse.getUser().getModel());
            List<AbstractResponseObject<InvitationModel>> invitations =
                    initResponseResponse.body().getInvitations();
            if (!CollectionUtils2.isNullOrEmpty(invitations)) {
                InvitationSender invitationSender = new InvitationSender(interactor.app);
                for (AbstractResponseObject<InvitationModel> object : invitations) {
                    if (object.isResponseSuccess()) {
                        // Each successful invitation goes through the action built with true;
                        // failed invitations are skipped without notice.
                        invitationSender.createInvitationAction(true).call(object);
                    }
                }
            }
            RefreshAccountService.refreshAccount(interactor.app, false);
            WebSocketService.startForced(interactor.app);
        }
    }
}
