/*
 * Sends JSON requests through OkHttp to paths under a fixed base URL and returns each reply as a
 * JSONObject. Every public verb method ends in getJsonObjectWithReAuthentication, which builds the
 * URL, calls execute and passes the response to getJsonObject. That last step turns an HTTP error
 * status, or an error object in the body, into a FamilonetException. An optional
 * OnServerEventListener is asked on a 401 whether to retry once, and is told when the server
 * rejects credentials.
 */
package net.zalmevex.android.api;

import java.io.IOException;
import java.util.Map;

import javax.inject.Inject;

import net.zalmevex.android.di.AppComponent;
import net.zalmevex.android.model.BaseModel;

import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class FamilonetHttpClient {

    private final String baseUrl;
    /**
     * Package-visible so the members injector can assign it during
     * applicationComponent.inject(this) in the constructor.
     */
    @Inject
    OkHttpClient okHttpClient;
    private static final MediaType CONTENT_TYPE_JSON = MediaType.parse("application/json");
    /**
     * May stay null; then 401 replies and credential errors reach the caller without any callback.
     */
    private OnServerEventListener onServerEventListener;

    public FamilonetHttpClient(String baseUrl, AppComponent applicationComponent) {
        this.baseUrl = baseUrl;
        applicationComponent.inject(this);
    }

    public final void setOnServerEventListener(OnServerEventListener onServerEventListener) {
        this.onServerEventListener = onServerEventListener;
    }

    @Deprecated
    public final JSONObject get(String endpoint) throws FamilonetException {
        return get(endpoint, null);
    }

    @Deprecated
    public final JSONObject get(String endpoint, Map<String, String> params) throws FamilonetException {
        return getJsonObjectWithReAuthentication(endpoint, params, null, "GET");
    }

    @Deprecated
    public final JSONObject post(String endpoint, BaseModel model) throws FamilonetException {
        JSONObject json;
        try {
            // An encoding failure is wrapped, so callers see only FamilonetException.
            json = model.encode();
        } catch (JSONException exception) {
            throw new FamilonetException(exception);
        }
        return post(endpoint, json);
    }

    @Deprecated
    public final JSONObject post(String endpoint, JSONObject json) throws FamilonetException {
        return post(endpoint, json, null);
    }

    @Deprecated
    public final JSONObject post(String endpoint, JSONObject json, Map<String, String> params) throws FamilonetException {
        // json must not be null here, unlike in the PUT variant, since toString is called on it
        // directly.
        return getJsonObjectWithReAuthentication(endpoint, params, json.toString().getBytes(), "POST");
    }

    @Deprecated
    public final JSONObject put(String endpoint, BaseModel model) throws FamilonetException {
        return put(endpoint, null, model);
    }

    @Deprecated
    public final JSONObject put(String endpoint, Map<String, String> params) throws FamilonetException {
        return put(endpoint, params, null);
    }

    @Deprecated
    public final JSONObject put(String endpoint, Map<String, String> params, BaseModel model) throws FamilonetException {
        JSONObject json = null;
        if (model != null) {
            try {
                json = model.encode();
            } catch (JSONException exception) {
                throw new FamilonetException(exception);
            }
        }

        return put(endpoint, json, params);
    }

    @Deprecated
    public final JSONObject put(String endpoint, JSONObject json, Map<String, String> params) throws FamilonetException {
        // A PUT without a model still sends a zero-length JSON body, because OkHttp requires a
        // body for PUT; GET and DELETE pass null, and OkHttp rejects any body on GET.
        return getJsonObjectWithReAuthentication(endpoint, params, (json != null ? json.toString() : "").getBytes(), "PUT");
    }

    @Deprecated
    public final JSONObject delete(String endpoint) throws FamilonetException {
        return delete(endpoint, null);
    }

    @Deprecated
    public final JSONObject delete(String endpoint, Map<String, String> params) throws FamilonetException {
        return getJsonObjectWithReAuthentication(endpoint, params, null, "DELETE");
    }

    private Response execute(HttpUrl httpUrl, Headers headers, byte[] body, String method) throws IOException {
        // A null body gives a request without a body; otherwise the bytes are sent with
        // Content-Type application/json.
        final RequestBody requestBody = body != null ? RequestBody.create(CONTENT_TYPE_JSON, body) : null;
        Request request = new Request.Builder()
                .headers(headers)
                .method(method, requestBody)
                .url(httpUrl)
                .build();

        // Runs synchronously and blocks the calling thread until a response arrives or an
        // IOException is thrown.
        return okHttpClient.newCall(request).execute();
    }

    private JSONObject getJsonObjectWithReAuthentication(String endpoint, Map<String, String> params, byte[] body, String method) throws FamilonetException {
        // The endpoint is appended to baseUrl as-is, and addQueryParameter encodes each key and
        // value.
        HttpUrl.Builder httpBuilder = HttpUrl.parse(baseUrl + endpoint).newBuilder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                httpBuilder.addQueryParameter(entry.getKey(), entry.getValue());
            }
        }
        HttpUrl httpUrl = httpBuilder.build();
        // No headers are set here.
        Headers headers = new Headers.Builder().build();

        JSONObject jsonObject;

        try {
            jsonObject = getJsonObject(endpoint, execute(httpUrl, headers, body, method));
        } catch (FamilonetException.E401 e) {
            if (onServerEventListener == null) {
                throw e;
            }
            // The listener may itself throw FamilonetException, which also propagates to the
            // caller.
            if (onServerEventListener.onAuthenticationFailedException()) {
                try {
                    jsonObject = getJsonObject(endpoint, execute(httpUrl, headers, body, method));
                } catch (IOException ex) {
                    throw new FamilonetException(ex);
                }
            } else {
                throw e;
            }
        } catch (IOException e) {
            throw new FamilonetException(e);
        }
        return jsonObject;
    }

    private JSONObject getJsonObject(String endpoint, Response response) throws FamilonetException {
        JSONObject json;

        if (response == null) {
            throw new FamilonetException.RequestUncompleted("Request failed: " + endpoint);
        }

        final String url = baseUrl + endpoint;

        // The status is checked before the body is read; the exception's message is the request's
        // toString, not the url built above.
        FamilonetException e = FamilonetExceptionFactory.create(response.code(), response.request().toString());
        if (e != null) {
            // The body is closed before throwing so the connection is released; on the success
            // path string() reads and closes it.
            response.body().close();
            throw e;
        }

        try {
            final String s = response.body().string();
            // A body that is not a JSON object, such as an array or empty text, becomes a base
            // FamilonetException wrapping the JSONException.
            json = new JSONObject(s);
        } catch (JSONException | IOException e1) {
            throw new FamilonetException(e1);
        }

        // A 200 reply can still be an error: when status is "error", the type field picks the
        // exception, and a missing type reads as "" and falls to the default. Replies whose status
        // is anything else are returned unchanged.
        if (json.optString("status").equals("error")) {
            switch (json.optString("type")) {
                case "general":
                    throw new FamilonetException.GeneralException();
                case "session":
                    throw new FamilonetException.SessionException();
                case "auth":
                    throw new FamilonetException.AuthException();
                case "simultaneous_login":
                    throw new FamilonetException.SimultaneousLoginException();
                case "missing_verification":
                    throw new FamilonetException.MissingVerificationException();
                case "credentials":
                    // The listener is notified before the throw, so it runs even if the caller
                    // catches the exception.
                    if (onServerEventListener != null) {
                        onServerEventListener.onCredentialsInvalid();
                    }
                    throw new FamilonetException.CredentialsException();
                case "validation":
                    try {
                        final JSONArray validationErrors = json.getJSONArray("validation");
                        // ValidationException is not a JSONException, so it escapes the catch
                        // below; only a missing or non-array "validation" key, or a non-object
                        // entry in it, leads to the generic message.
                        throw new FamilonetException.ValidationException(validationErrors);
                    } catch (JSONException e1) {
                        throw new FamilonetException("Unhandled validation errors: " + url);
                    }
                case "data":
                    throw new FamilonetException.DataException();
                case "duplicate_id":
                    throw new FamilonetException.DuplicateIdException();
                case "temp":
                    throw new FamilonetException.TempException();
                case "not_found":
                    throw new FamilonetException.NotFoundException();
                case "not_verified":
                    throw new FamilonetException.NotVerifiedException();
                case "unavailable":
                    throw new FamilonetException.UnavailableException();
                case "deprecated_state":
                    throw new FamilonetException.DeprecatedState();
                case "merge":
                    throw new FamilonetException.UserAlreadyExist(json.optString("message"));
                case "max_circles":
                    throw new FamilonetException.MaxCircleException();
                case "duplicate key":
                    throw new FamilonetException.DuplicateIdException();
                default:
                    throw new FamilonetException.Unexplained("Unexplained error deleting path: " + url);
            }
        }

        return json;
    }

}
