/*
 * Maps an HTTP status code to the matching FamilonetException subclass, or to null when the
 * response may be read as a success.
 */
package net.zalmevex.android.api;

import java.net.HttpURLConnection;

public final class FamilonetExceptionFactory {

    private FamilonetExceptionFactory() {
        throw new AssertionError("No instances.");
    }

    /**
     * Create specific Familonet Exception based on HTTP status code.
     */
    public static FamilonetException create(final int code, final String endpoint) {
        // Only 200 and 301 count as success; any code not listed, such as 201 or 204, gets a base
        // FamilonetException reading "Unhandled status code: 201", which drops the endpoint.
        switch (code) {
            default:
                return new FamilonetException("Unhandled status code: " + code);
            case HttpURLConnection.HTTP_OK:
            case 301:
                return null;
            case HttpURLConnection.HTTP_BAD_REQUEST:
                // The endpoint argument becomes the message; the HTTP client passes the request's
                // toString here.
                return new FamilonetException.E400(endpoint);
            case HttpURLConnection.HTTP_UNAUTHORIZED:
                return new FamilonetException.E401(endpoint);
            case HttpURLConnection.HTTP_FORBIDDEN:
                return new FamilonetException.E403(endpoint);
            case HttpURLConnection.HTTP_NOT_FOUND:
                return new FamilonetException.E404(endpoint);
            case HttpURLConnection.HTTP_GONE:
                return new FamilonetException.E410(endpoint);
            case 429:
                return new FamilonetException.E429(endpoint);
            case HttpURLConnection.HTTP_INTERNAL_ERROR:
                return new FamilonetException.E500(endpoint);
            case HttpURLConnection.HTTP_BAD_GATEWAY:
                return new FamilonetException.E502(endpoint);
            case HttpURLConnection.HTTP_UNAVAILABLE:
                return new FamilonetException.E503(endpoint);
        }
    }

}
