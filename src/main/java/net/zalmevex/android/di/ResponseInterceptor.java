/*
 * Inspects each response after the rest of the chain has produced it. A 401 status triggers the
 * application's authentication-failure callback. Any other response with a body is parsed as
 * BaseResponse to see whether the server reports invalid credentials. The response is returned
 * unchanged in every case, so callers still read the full body.
 */
package net.zalmevex.android.di;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

import net.zalmevex.android.logging.Logger;

import net.zalmevex.android.FamilonetApplication;
import net.zalmevex.android.model.responses.BaseResponse;

import okhttp3.Interceptor;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.http.HttpEngine;
import okio.Buffer;
import okio.BufferedSource;

final class ResponseInterceptor implements Interceptor {
    private final FamilonetApplication application;
    private final ObjectMapper mapper;

    private ResponseInterceptor(final FamilonetApplication application, final ObjectMapper mapper) {
        this.application = application;
        this.mapper = mapper;
    }

    public static Interceptor create(final FamilonetApplication application, final ObjectMapper mapper) {
        return new ResponseInterceptor(application, mapper);
    }

    @Override
    public final Response intercept(Chain chain) throws IOException {
        final Response response = chain.proceed(chain.request());
        final ResponseBody body = response.body();
        if (response.code() == 401) {
            application.onAuthenticationFailedException();
        } else if (HttpEngine.hasBody(response)) {
            final BufferedSource source = body.source();
            // Requesting Long.MAX_VALUE buffers the whole body. Reading from a clone of that
            // buffer leaves the original bytes in place for whoever consumes the response later.
            source.request(Long.MAX_VALUE);
            final Buffer buffer = source.buffer();
            try {
                final BaseResponse baseResponse =
                        mapper.readValue(buffer.clone().readUtf8(), BaseResponse.class);
                if (baseResponse.areCredentialsInvalid()) {
                    application.onCredentialsInvalid();
                }
            } catch (final JsonMappingException e) {
                Logger.error("Error to parsing base response");
            } catch (final JsonParseException e) {
                Logger.error("Error to parsing base response");
            }

        }
        return response;
    }
}
