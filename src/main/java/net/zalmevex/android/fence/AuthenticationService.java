package net.zalmevex.android.fence;

import net.zalmevex.android.callbacks.ValueCallback;
import net.zalmevex.android.callbacks.VoidCallback;
import net.zalmevex.android.model.AuthenticationModel;
import net.zalmevex.android.model.responses.VerifyModel;

import retrofit2.Response;

import rx.Subscription;

/**
 * Phone verification and login. Success callbacks receive the raw Retrofit Response, so callers
 * must check its status and body.
 */
public interface AuthenticationService {

    void sendVerification(String phone, ValueCallback<Response<VerifyModel>> onSuccess,
            VoidCallback onError);

    Subscription authenticate(VerifyModel verificationInfo, String smsReceived,
            ValueCallback<Response<AuthenticationModel>> onSuccess,
            VoidCallback onNoInvitations);

    void login(String accountId, String password,
            ValueCallback<Response<AuthenticationModel>> onSuccess, VoidCallback onError);

    Subscription requestVerification(String phone,
            ValueCallback<Response<VerifyModel>> onSuccess, VoidCallback onNotMobileDeveloper);
}
