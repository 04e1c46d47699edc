/*
 * Runs circle operations against the REST api and keeps local state in step with the replies.
 * deleteCircle and leaveCircle run their call on the io scheduler, deliver on the Android main
 * thread and hand the reply to UpdateCircleAction or LeaveCircleAction, which reach storage,
 * tracker and app through this repository. loadUsers blocks and returns member models, saving
 * avatars on the way. createCircle posts the circle and its invitations in one request and returns
 * the Subscription so callers can cancel it.
 */
package net.zalmevex.android.fence;

import android.text.TextUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import net.zalmevex.android.FamilonetApplication;
import net.zalmevex.android.api.FamilonetException;
import net.zalmevex.android.callbacks.ValueCallback;
import net.zalmevex.android.callbacks.VoidCallback;
import net.zalmevex.android.model.CircleModel;
import net.zalmevex.android.model.InvitationModel;
import net.zalmevex.android.model.UserModel;
import net.zalmevex.android.model.requests.CircleInitRequest;
import net.zalmevex.android.model.responses.AbstractResponseArray;
import net.zalmevex.android.model.responses.AbstractResponseObject;
import net.zalmevex.android.model.responses.BaseResponse;
import net.zalmevex.android.model.responses.CircleInitResponse;
import net.zalmevex.android.network.RetroApiInterface;
import net.zalmevex.android.persistance.DataStore;
import net.zalmevex.android.persistance.imagecache.ImageUtil;
import net.zalmevex.android.tracking.AnalyticsTracker;

import org.apache.commons.lang3.StringUtils;

import retrofit2.Response;

import rx.Single;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import timber.log.Timber;

public final class CircleRepository implements CircleService {
    private final RetroApiInterface api;
    /**
     * Package-visible, like tracker and dataStore, so the response actions in this package can
     * reach them through the repository.
     */
    final FamilonetApplication app;
    final AnalyticsTracker tracker;
    final DataStore dataStore;

    @Inject
    public CircleRepository(
            RetroApiInterface api,
            FamilonetApplication app,
            AnalyticsTracker tracker,
            DataStore dataStore) {
        this.app = app;
        this.api = api;
        this.tracker = tracker;
        this.dataStore = dataStore;
    }

    @Override
    public void deleteCircle(CircleModel circle,
                             VoidCallback successCallback,
                             ValueCallback<FamilonetException> errorCallback) {
        // deleteCircle sends the circle and its id to updateCircle; UpdateCircleAction later
        // stores the model from the reply, not this one.
        Single<Response<AbstractResponseObject<CircleModel>>> updateRequest = api.updateCircle(circle, circle.getId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
        updateRequest.subscribe(new UpdateCircleAction(this, circle, successCallback, errorCallback),
                new CircleErrorAction(errorCallback));
    }

    @Override
    public void leaveCircle(UserModel user,
                           CircleModel circle,
                           VoidCallback successCallback,
                           ValueCallback<FamilonetException> errorCallback) {
        Timber.tag("User").i("Leaving circle %s", circle.getId());
        Single<Response<BaseResponse>> updateUser = api.leaveCircle(user.getId(), circle.getId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
        // Transport errors go to ErrorForwarder; a reply with a failed status is reported by
        // LeaveCircleAction with its HTTP code.
        updateUser.subscribe(new LeaveCircleAction(this, user, circle, successCallback, errorCallback),
                new ErrorForwarder(errorCallback));
    }

    @Override
    public List<UserModel> loadUsers(String[] usersId) {
        // Joins the ids into one comma-separated value, e.g. {"a","b"} becomes "a,b".
        String stringId = StringUtils.join(usersId, ",");
        List<UserModel> result;
        try {
            // execute() runs the call synchronously and blocks the calling thread until the reply
            // arrives.
            Response<AbstractResponseArray<UserModel>> userResponse = api.getCircleMembers(stringId).execute();
            // Only a 2xx reply whose body reports success returns the models; any other reply
            // falls through to the empty list.
            if (userResponse.isSuccessful() && userResponse.body().isResponseSuccess()) {
                result = userResponse.body().getModels();
                for (UserModel user : result) {
                    // Users without an avatar id are skipped; the others have their avatar loaded
                    // by id and saved through ImageUtil before the list is returned.
                    if (!TextUtils.isEmpty(user.getAvatarId())) ImageUtil.getInstance(app).loadWithUrl(user.getAvatarId()).save();
                }
                return result;
            }
        } catch (IOException e) {
            // An IOException is only logged, so to callers a network failure looks the same as an
            // unsuccessful reply: an empty list, never null.
            Timber.w(e, e.getMessage());
        }
        result = new ArrayList<>(0);
        return result;
    }

    @Override
    public Subscription createCircle(CircleModel circle,
                               List<InvitationModel> invitations,
                               ValueCallback<String> successCallback,
                               VoidCallback errorCallback,
                               VoidCallback invitationsFailedCallback) {
        CircleInitRequest circleInitRequest = new CircleInitRequest();
        circleInitRequest.setCircle(circle);
        circleInitRequest.setInvitations(invitations);
        // observeOn(io) keeps CircleInitHandler, run by doOnSuccess, off the main thread; the
        // later observeOn moves only the final handlers to main.
        Single<Response<CircleInitResponse>> initCircle = api.circleInit(circleInitRequest).subscribeOn(Schedulers.io()).observeOn(Schedulers.io());
        // CompletionHandler receives transport errors and also any exception thrown inside
        // CircleInitHandler.
        return initCircle.doOnSuccess(new CircleInitHandler(this)).observeOn(AndroidSchedulers.mainThread()).subscribe(
                new CircleJoinResultHandler(this, invitationsFailedCallback, successCallback, errorCallback),
                new CompletionHandler(errorCallback)
        );
    }
}
