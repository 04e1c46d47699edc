/*
 * Declares the phone-verification steps that yield an AuthenticationModel: sending or requesting a
 * verification for a phone number, checking a code, and a reverse verification that takes a
 * VerifyModel.
 */
package net.zalmevex.android.fence;

import net.zalmevex.android.callbacks.ValueCallback;
import net.zalmevex.android.callbacks.VoidCallback;
import net.zalmevex.android.model.AuthenticationModel;
import net.zalmevex.android.model.responses.VerifyModel;

import retrofit2.Response;

import rx.Subscription;

public interface AuthenticationService {

    void sendVerification(String phone, ValueCallback<Response<VerifyModel>> onSuccess,
            VoidCallback onError);

    /**
     * The two methods that return an RxJava Subscription let the caller unsubscribe from the
     * pending request; results go to the success or error callbacks.
     */
    Subscription verifyReverse(VerifyModel verificationInfo, String phone,
            ValueCallback<Response<AuthenticationModel>> onSuccess,
            VoidCallback onError);

    void verifyCode(String phone, String code,
            ValueCallback<Response<AuthenticationModel>> onSuccess, VoidCallback onError);

    Subscription requestVerification(String phone,
            ValueCallback<Response<VerifyModel>> onSuccess, VoidCallback onError);
}
