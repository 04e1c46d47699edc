/*
 * Each call builds a VerifyRequest from the number and the app's Android id, adds the normalized
 * language, and runs the api call on the injected io scheduler. The forward flow is
 * requestVerification followed by verifyCode. sendVerification starts the reverse flow, and
 * verifyReverse takes a VerifyModel with request id and LVNs to finish it. api and app are
 * package-visible because ReverseVerifyFunction reads them.
 */
package net.zalmevex.android.fence;

import android.app.PendingIntent;
import android.telephony.SmsManager;
import android.text.TextUtils;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import javax.inject.Inject;

import net.zalmevex.android.FamilonetApplication;
import net.zalmevex.android.api.FamilonetException;
import net.zalmevex.android.callbacks.ValueCallback;
import net.zalmevex.android.callbacks.VoidCallback;
import net.zalmevex.android.model.AuthenticationModel;
import net.zalmevex.android.model.requests.VerifyRequest;
import net.zalmevex.android.model.responses.VerifyModel;
import net.zalmevex.android.network.RetroApiInterface;
import net.zalmevex.android.util.CallbackUtils;
import net.zalmevex.android.util.InvitationSender;
import net.zalmevex.android.util.common.LanguageUtils;

import retrofit2.Response;

import rx.Scheduler;
import rx.Single;
import rx.SingleSubscriber;
import rx.Subscription;

/**
 * Runs the phone-number verification calls. The forward flow answers on the main scheduler, and
 * verifyReverse drives the SMS-based reverse flow with retries.
 */
public final class VerificationRepository implements AuthenticationService {

    final RetroApiInterface api;
    final FamilonetApplication app;

    private final Scheduler mainScheduler;
    private final Scheduler ioScheduler;

    /**
     * ioScheduler comes before mainScheduler; both have the type Scheduler, so the factory must
     * pass them in this order.
     */
    @Inject
    public VerificationRepository(RetroApiInterface api,
            FamilonetApplication app,
            Scheduler ioScheduler,
            Scheduler mainScheduler) {
        this.api = api;
        this.app = app;
        this.ioScheduler = ioScheduler;
        this.mainScheduler = mainScheduler;
    }

    @Override public Subscription requestVerification(String formattedNumber,
            ValueCallback<Response<VerifyModel>> successCallback,
            VoidCallback errorCallback) {
        // The two-argument VerifyRequest carries only the number and device id; verifyCode uses
        // the four-argument form to add the code.
        final VerifyRequest verifyRequest = new VerifyRequest(formattedNumber, app.getAndroidId());
        final Single<Response<VerifyModel>> verifyModelObservable =
                api.startForwardVerification(verifyRequest, LanguageUtils.normalizedLanguage());
        return verifyModelObservable.subscribeOn(ioScheduler)
                .observeOn(mainScheduler)
                .subscribe(new VerifyResponseHandler(successCallback, errorCallback),
                        new ErrorNotifier(errorCallback));
    }

    @Override
    public void verifyCode(final String formattedNumber, final String code,
            final ValueCallback<Response<AuthenticationModel>> successCallback,
            final VoidCallback errorCallback) {
        // The third argument, which ReverseVerifyFunction fills with the request id, is null in
        // the forward flow.
        final VerifyRequest request =
                new VerifyRequest(formattedNumber, code, null, app.getAndroidId());
        final Single<Response<AuthenticationModel>> auth =
                api.finishForwardVerification(request, LanguageUtils.normalizedLanguage());
        // No Subscription is returned, so a caller cannot cancel this call before the callbacks
        // run.
        auth.subscribeOn(ioScheduler)
                .observeOn(mainScheduler)
                .subscribe(new AuthResponseHandler(successCallback, errorCallback),
                        new AuthErrorHandler(errorCallback));
    }

    @Override
    public void sendVerification(final String formattedNumber,
            final ValueCallback<Response<VerifyModel>> successCallback,
            final VoidCallback errorCallback) {
        final VerifyRequest verifyRequest = new VerifyRequest(formattedNumber, app.getAndroidId());
        final Single<Response<VerifyModel>> request =
                api.startRevereVerification(verifyRequest, LanguageUtils.normalizedLanguage());
        // There is no observeOn, so the success lambda and ReverseVerifyErrorHandler run on the
        // thread that delivers the result, not on the main scheduler.
        request.subscribeOn(ioScheduler)
                .subscribe(response -> CallbackUtils.invokeValueCallback(successCallback, response),
                        new ReverseVerifyErrorHandler(errorCallback));
    }

    @Override
    public Subscription verifyReverse(final VerifyModel verifyModel, final String phone,
            final ValueCallback<Response<AuthenticationModel>> successCallback,
            final VoidCallback errorCallback) {
        // Both counters belong to this one chain and survive retries, because retryWhen
        // resubscribes to the same Single.create source.
        final AtomicLong lastAttemptTime = new AtomicLong(0L);
        final AtomicInteger lvnIndex = new AtomicInteger(0);
        // The chain below sends the SMS, asks the server through ReverseVerifyFunction and lets
        // AuthResponseValidator throw until the server confirms. retryWhen, with a counter
        // starting at 2, then waits and resubscribes; there is no retry cap here. Only an
        // IOException ends the retries, in VerifyErrorHandler.
        final VerifyModel model = verifyModel;
        // Validates the model and sends the verification SMS, rotating through the LVNs
        return Single.create(new Single.OnSubscribe<VerifyModel>() {
            @Override public void call(SingleSubscriber<? super VerifyModel> subscriber) {
                if (subscriber.isUnsubscribed()) return;
                if (model == null || (model.getLvns() == null || TextUtils.isEmpty(model.getLvns()[lvnIndex.get()])) ||
                        TextUtils.isEmpty(model.getRequestId())) {
                    subscriber.onError(new FamilonetException.DataException("VerifyModel is not valid"));
                } else {
                    long currentMillis = System.currentTimeMillis();
                    // The first pass always sends because lastAttemptTime starts at 0. With waits
                    // of 4, 8 and 16 seconds, and ignoring request time, the passes at about 4 s
                    // and 12 s skip the SMS and the pass at about 28 s sends it again.
                    if (currentMillis - lastAttemptTime.get() > 27000) { //at least 27 sec from the last SMS sending
                        InvitationSender invitationSender = new InvitationSender(VerificationRepository.this.app);
                        int index = lvnIndex.get();
                        if (model != null && model.getLvns() != null && !TextUtils.isEmpty(model.getLvns()[index])
                                && !TextUtils.isEmpty(model.getRequestId())) {
                            SmsManager smsManager = SmsManager.getDefault();
                            PendingIntent sentIntent = invitationSender.getSentIntent();
                            // The SMS goes to the current LVN with the request id as its text, and
                            // only a sent intent is attached, no delivery intent.
                            smsManager.sendTextMessage(model.getLvns()[index], null, model.getRequestId(),
                                    sentIntent, null);
                        }
                        // Round-robin over the LVNs, e.g. with three numbers the index runs 0, 1,
                        // 2, 0.
                        lvnIndex.set((lvnIndex.get() + 1) % model.getLvns().length);
                        lastAttemptTime.set(System.currentTimeMillis());
                    }
                    // The model is emitted whether or not an SMS went out on this pass, so every
                    // retry still asks finishReverseVerification.
                    subscriber.onSuccess(model);
                }
            }
        }).flatMap(new ReverseVerifyFunction(this, phone, verifyModel))
                .map(AuthResponseValidator.getInstance())
                .retryWhen(new RetryWithBackoff(new AtomicLong(2)))
                .subscribeOn(ioScheduler)
                .observeOn(mainScheduler)
                .subscribe(response -> CallbackUtils.invokeValueCallback(successCallback, response),
                        new VerifyErrorHandler(errorCallback));
    }
}
