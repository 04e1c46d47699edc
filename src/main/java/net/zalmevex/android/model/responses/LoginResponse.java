/*
 * Login result that adds to BaseResponse an auth token, three long timing values and a flag.
 * Jackson fills the private fields, and the getters return them unchanged.
 */
package net.zalmevex.android.model.responses;

import com.fasterxml.jackson.annotation.JsonProperty;

public class LoginResponse extends BaseResponse {

    @JsonProperty("auth_token")
    private String authToken;

    private long started;

    private long expiration;

    private long lifetime;

    /**
     * The JSON key "gcm_invalid" fills this field, which isGsmInvalid exposes.
     */
    @JsonProperty("gcm_invalid")
    private boolean gsmInvalid;

    public String getAuthToken() {
        return authToken;
    }

    public long getStarted() {
        return started;
    }

    public long getExpiration() {
        return expiration;
    }

    public long getLifetime() {
        return lifetime;
    }

    public boolean isGsmInvalid() {
        return gsmInvalid;
    }
}
