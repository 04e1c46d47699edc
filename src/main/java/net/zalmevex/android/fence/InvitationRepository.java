/*
 * Implements InvitationService on top of the Retrofit API: each operation starts an RxJava 1 chain
 * that runs the network call on the IO scheduler and reports through VoidCallback or
 * ValueCallback. Successful sends and updates go to an InvitationSender action picked by a boolean
 * flag, while accepting and declining change the DataStore directly. updateInvitation is the
 * shared step behind respondInvitation and cancelInvitations. Callbacks arrive on the main thread
 * except in acceptInvitation, where they stay on an IO thread.
 */
package net.zalmevex.android.fence;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import javax.inject.Inject;

import net.zalmevex.android.FamilonetApplication;
import net.zalmevex.android.callbacks.ValueCallback;
import net.zalmevex.android.callbacks.VoidCallback;
import net.zalmevex.android.model.InvitationModel;
import net.zalmevex.android.model.UserModel;
import net.zalmevex.android.model.responses.AbstractResponseObject;
import net.zalmevex.android.network.RetroApiInterface;
import net.zalmevex.android.persistance.DataStore;
import net.zalmevex.android.tracking.AnalyticsTracker;
import net.zalmevex.android.util.CallbackUtils;
import net.zalmevex.android.util.InvitationSender;
import net.zalmevex.android.util.common.LanguageUtils;

import org.json.JSONObject;

import retrofit2.Response;

import rx.Observable;
import rx.Single;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import timber.log.Timber;

/**
 * Sends, answers, accepts and declines invitations on the backend and keeps the local store in sync.
 *
 */
public final class InvitationRepository implements InvitationService {

    /**
     * Set once by the constructor; application only feeds InvitationSender, tracker is used only
     * when accepting, and store only when accepting or declining.
     */
    final RetroApiInterface api;
    final FamilonetApplication application;
    final AnalyticsTracker tracker;
    final DataStore store;

    @Inject
    public InvitationRepository(final RetroApiInterface api, final FamilonetApplication application, final AnalyticsTracker tracker, final DataStore store) {
        this.application = application;
        this.api = api;
        this.tracker = tracker;
        this.store = store;
    }

    /**
     * Invitations are sent one after another on a single IO worker, each with a blocking
     * execute(); an empty list completes at once and runs successCallback, and the returned
     * Subscription lets the caller stop the remaining sends.
     */
    @Override
    public Subscription sendInvitations(final List<InvitationModel> invitations, final boolean reinvite, final VoidCallback successCallback, final VoidCallback errorCallback) {
        // A one-element array so the lambdas can set the flag, since captured locals must be
        // effectively final.
        final boolean[] failed = {false};
        return Observable
                .from(invitations) //Launch a send invitation action per invitation
                .observeOn(Schedulers.io())
                .subscribe(invitation -> {
                    // The caller's model objects are changed in place with the device country and
                    // normalized language before each request.
                    invitation.setRegion(Locale.getDefault().getCountry());
                    invitation.setLang(LanguageUtils.getNormalizedLanguage());

                    // An IOException is logged and marks the run as failed: that invitation is
                    // skipped, the others still go out, and the error callback runs at the end.
                    try {
                        Response invitationResponse = api.sendInvitationSingle(invitation).execute();
                        Action1 action = new InvitationSender(application).createInvitationAction(reinvite);
                        // Only IOException is caught; any other exception from the call or the
                        // action ends the stream through the error handler below, and later
                        // invitations are not sent.
                        action.call(invitationResponse.body());
                    } catch (IOException e) {
                        Timber.w(e, e.getMessage());
                        failed[0] = true;
                    }

                }, exception -> {
                    //invoke error callback on the main thread
                    new Handler(Looper.getMainLooper()).post(() -> CallbackUtils.invokeCallback(errorCallback));

                }, () -> {
                    //invoke success callback on the main thread once all invitations were processed,
                    //or the error callback if one of them was not sent
                    new Handler(Looper.getMainLooper()).post(() -> CallbackUtils.invokeCallback(failed[0] ? errorCallback : successCallback));
                });
    }

    /**
     * Exactly one callback runs on the main thread: success only when the response body reports
     * success, error for an unsuccessful body or a thrown error; no Subscription is returned, so
     * this cannot be cancelled.
     */
    @Override
    public void respondInvitation(InvitationModel invitation, VoidCallback successCallback, VoidCallback errorCallback,
                                  boolean cancel) {
        updateInvitation(invitation, cancel)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(invitationResponseResponse -> {
                    if (invitationResponseResponse.isResponseSuccess()) {
                        CallbackUtils.invokeCallback(successCallback);
                    } else {
                        CallbackUtils.invokeCallback(errorCallback);
                    }
                }, throwable -> {
                    Timber.w(throwable, throwable.getMessage());
                    CallbackUtils.invokeCallback(errorCallback);
                });
    }

    /**
     * flatMap subscribes to every update at once, so requests run in parallel on IO threads and
     * responses arrive in any order; an empty list completes immediately with successCallback.
     */
    @Override
    public void cancelInvitations(final List<InvitationModel> invitations, final VoidCallback successCallback, final VoidCallback errorCallback) {
        // Completion waits for every response; successCallback runs once on the main thread after
        // all invitations were cancelled, errorCallback on the first failure.
        Observable
                .from(invitations) //Launch cancel invitation action per invitation
                .flatMap(invitation -> updateInvitation(invitation, true).toObservable())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(invitationResponseResponse -> {
                    if (!invitationResponseResponse.isResponseSuccess()) {
                        // Throwing in onNext turns an unsuccessful body into a stream error, which
                        // ends the subscription and hands the exception to the CompleteAction
                        // built from errorCallback.
                        throw new IllegalStateException("Invitation was not cancelled");
                    }
                }, new CompleteAction(errorCallback), () -> CallbackUtils.invokeCallback(successCallback));
    }

    /**
     * Sends the invitation with the device's region and language; InvitationSender's action for
     * the cancel flag runs on success, off the main thread.
     */
    private Single<AbstractResponseObject<InvitationModel>> updateInvitation(InvitationModel invitation, boolean cancel) {
        invitation.setRegion(Locale.getDefault().getCountry());
        invitation.setLang(LanguageUtils.getNormalizedLanguage());
        // doOnSuccess runs the InvitationSender action for every emitted response, including
        // bodies whose isResponseSuccess is false; the cancel flag only chooses the action.
        return api
                .updateInvitationSingle(invitation, invitation.getId())
                .subscribeOn(Schedulers.io())
                .doOnSuccess(new InvitationSender(application).createInvitationAction(cancel));
    }

    /**
     * subscribeOn and observeOn both use the IO scheduler, so the store updates, tracking and both
     * callbacks run on an IO thread; the current user is read earlier, on the calling thread.
     */
    @Override
    public void acceptInvitation(final InvitationModel invitation, final VoidCallback successCallback, final VoidCallback errorCallback) {
        final UserModel currentUser = store.getCurrentUser();

        api.joinCircle(currentUser.getId(), invitation.getCircleId())
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(response -> {
                    if (response.isResponseSuccess()) {
                        // On success the local invitation is deleted, then the circle id is added
                        // to the user and the user saved before tracking, so updateUserProfile
                        // sees the new circle.
                        store.deleteModel(invitation);

                        currentUser.addCircle(invitation.getCircleId());
                        store.storeModel(currentUser);

                        //TRACK JOINING INTO THE GROUP
                        tracker.trackEventWithGroups("Group joined", new String[]{invitation.getCircleId()});

                        tracker.updateUserProfile(currentUser);

                        //inform inviter
                        final String creatorId = invitation.getCreatorId();
                        final String localyticsInstallId = invitation.getLocalyticsInstallId();
                        final JSONObject attributes = new JSONObject();
                        // The event is recorded for the invitation's creator, with an empty
                        // attribute object and the install id carried by the invitation.
                        tracker.analytics.trackForUser(creatorId, "Invitee joined", attributes, localyticsInstallId);

                        CallbackUtils.invokeCallback(successCallback);
                    } else {
                        CallbackUtils.invokeCallback(errorCallback);
                    }
                }, throwable -> {
                    Timber.w(throwable, throwable.getMessage());
                    CallbackUtils.invokeCallback(errorCallback);
                });
    }

    /**
     * Unlike the other methods, success here is judged by the raw Retrofit HTTP status, not by the
     * response body, and failures reach errorCallback as a Throwable.
     */
    @Override
    public void declineInvitation(final InvitationModel invitation, final VoidCallback successCallback, final ValueCallback<Throwable> errorCallback) {
        api.deleteInvitation(invitation.getId())
                .subscribeOn(Schedulers.io())
                .doOnSuccess(invitationResponseResponse -> {
                    // A 404 means the invitation is already gone, so the local copy is removed
                    // too. Any other HTTP status, like a thrown error, runs errorCallback.
                    if (invitationResponseResponse.isSuccessful() || invitationResponseResponse.code() == 404) {
                        // Runs on the IO thread before the switch to the main thread, so the store
                        // is already updated when successCallback runs.
                        store.deleteModel(invitation);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(invitationResponseResponse -> {
                    // Repeats the deletion test, so successCallback runs exactly when the local
                    // copy was removed.
                    if (invitationResponseResponse.isSuccessful() || invitationResponseResponse.code() == 404) {
                        CallbackUtils.invokeCallback(successCallback);
                    } else {
                        // The message carries the status, e.g. a 500 response gives "Invitation
                        // was not deleted: HTTP 500".
                        CallbackUtils.invokeValueCallback(errorCallback, new IllegalStateException("Invitation was not deleted: HTTP " + invitationResponseResponse.code()));
                    }
                }, throwable -> {
                    Timber.w(throwable, throwable.getMessage());
                    CallbackUtils.invokeValueCallback(errorCallback, throwable);
                });
    }
}
