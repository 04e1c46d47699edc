/*
 * Singleton Func1 that passes an authentication response on unchanged only when it is 2xx, has a
 * body and that body reports success, and otherwise throws so the Rx chain turns it into an error.
 */
package net.zalmevex.android.fence;

import net.zalmevex.android.model.AuthenticationModel;

import retrofit2.Response;

import rx.functions.Func1;

final class AuthResponseValidator implements Func1<Response<AuthenticationModel>, Response<AuthenticationModel>> {
    private static final AuthResponseValidator INSTANCE = new AuthResponseValidator();

    private AuthResponseValidator() {
    }

    public static Func1<Response<AuthenticationModel>, Response<AuthenticationModel>> getInstance() {
        return INSTANCE;
    }

    @Override
    public Response<AuthenticationModel> call(Response<AuthenticationModel> authResponse) {
        // Throwing here makes the reply an onError, which is what lets retryWhen in verifyReverse
        // wait and ask again.
        if (!authResponse.isSuccessful() || authResponse.body() == null || !authResponse.body().isResponseSuccess()) {
            throw new RuntimeException();
        }
        return authResponse;
    }
}
