package net.zalmevex.android.fence;

import net.zalmevex.android.model.AuthenticationModel;
import net.zalmevex.android.model.requests.VerifyRequest;
import net.zalmevex.android.model.responses.VerifyModel;
import net.zalmevex.android.util.common.LanguageUtils;

import retrofit2.Response;

import rx.Single;
import rx.functions.Func1;

/**
 * Finishes the reverse flow once the SMS step emits a model.
 */
final class ReverseVerifyFunction implements Func1<VerifyModel, Single<Response<AuthenticationModel>>> {
    private final VerificationRepository repository;
    /**
     * verifyReverse passes the phone number here; it goes out as the request's phone.
     */
    private final String requestId;
    private final VerifyModel model;

    ReverseVerifyFunction(VerificationRepository verificationRepository, String requestId, VerifyModel model) {
        this.repository = verificationRepository;
        this.requestId = requestId;
        this.model = model;
    }

    @Override public Single<Response<AuthenticationModel>> call(VerifyModel verifyModel) {
        // The emitted model is ignored and the constructor's model supplies the request id. In
        // verifyReverse, both are the same object.
        return repository.api.finishReverseVerification(new VerifyRequest(this.requestId,
                null,
                this.model.getRequestId(),
                this.repository.app.getAndroidId()), LanguageUtils.normalizedLanguage());
    }
}
