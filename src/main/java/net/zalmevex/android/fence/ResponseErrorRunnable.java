/*
 * Main-thread task that turns an unsuccessful Retrofit response into a FamilonetException for the
 * callback, which must be non-null.
 */
package net.zalmevex.android.fence;

import net.zalmevex.android.api.FamilonetExceptionFactory;
import net.zalmevex.android.callbacks.ValueCallback;

import retrofit2.Response;

final class ResponseErrorRunnable implements Runnable {

    private final ValueCallback callback;
    private final Response response;

    private ResponseErrorRunnable(ValueCallback callback, Response response) {
        this.callback = callback;
        this.response = response;
    }

    public static Runnable create(ValueCallback callback, Response response) {
        return new ResponseErrorRunnable(callback, response);
    }

    @Override
    public void run() {
        // The HTTP status goes with the status message, or with fixed marker text when the body is
        // null; a 404 with no body becomes create(404, "value.body() = null").
        callback.accept(FamilonetExceptionFactory
                .create(response.code(), response.body() == null
                        ? "value.body() = null"
                        : response.message()));
    }
}
