/*
 * Adds two headers to every request passing through: an Authorization header built from the stored
 * auth token, and an X-Request-Id made from the user identifier and the clock's nanosecond time.
 * The id is also handed to requestIdHolder before the request continues down the chain, so that
 * object holds the id of the latest request sent from here.
 */
package net.zalmevex.android.di;

import java.io.IOException;
import java.util.Locale;

import net.zalmevex.android.FamilonetApplication;
import net.zalmevex.android.d.ErrorReporter;
import net.zalmevex.android.data.TimeSource;
import net.zalmevex.android.persistance.DataStore;
import net.zalmevex.android.persistance.FamilonetPreferences;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

final class RequestHeaderInterceptor implements Interceptor {
    private final FamilonetApplication application;
    private final DataStore dataStore;
    private final TimeSource clock;
    private final ErrorReporter requestIdHolder;

    private RequestHeaderInterceptor(final FamilonetApplication application,
                                     final DataStore dataStore,
                                     final TimeSource clock,
                                     final ErrorReporter requestIdHolder) {
        this.application = application;
        this.dataStore = dataStore;
        this.clock = clock;
        this.requestIdHolder = requestIdHolder;
    }

    public static Interceptor create(final FamilonetApplication application,
                                     final DataStore dataStore,
                                     final TimeSource clock,
                                     final ErrorReporter requestIdHolder) {
        return new RequestHeaderInterceptor(application, dataStore, clock, requestIdHolder);
    }

    @Override
    public final Response intercept(Chain chain) throws IOException {
        final Request.Builder request = chain.request().newBuilder();
        // addHeader appends rather than replaces, so a header of the same name already on the
        // request stays alongside this one.
        request.addHeader("Authorization", "Client-ID " + FamilonetPreferences.getAuthToken(application));
        // The two parts are joined with an underscore: identifier "u42" and nano time 987654 give
        // "u42_987654". Locale.US keeps the output independent of the device locale.
        String requestId = String.format(Locale.US, "%s_%s", dataStore.getUniqueUserIdentifier(), clock.getNanoTime());
        request.addHeader("X-Request-Id", requestId);
        // Recorded before proceed, so the id is kept even when the call then throws.
        requestIdHolder.setLastRequestId(requestId);
        return chain.proceed(request.build());
    }
}
