package net.zalmevex.android.model.responses;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The envelope of every server answer: {"status":"ok"}, or {"status":"error","type":"..."}.
 */
public class BaseResponse {

    private static final String OK_STATUS = "ok";

    @JsonProperty("status")
    private String status;

    @JsonProperty("type")
    private String type;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Matched ignoring case, the same as AuthenticationModel. A null status gives false.
     */
    public boolean isResponseSuccess() {
        return OK_STATUS.equalsIgnoreCase(status);
    }

    /**
     * An error of type "credentials": the stored user id and auth id are no longer accepted.
     */
    public boolean areCredentialsInvalid() {
        return !isResponseSuccess() && "credentials".equals(type);
    }
}
