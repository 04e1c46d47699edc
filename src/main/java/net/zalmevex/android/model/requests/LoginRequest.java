/*
 * Login request body. The user, auth id and device fields carry explicit JSON names. The app, auto
 * and osv values and a fixed os value are exposed through getters. The full constructor sets every
 * field, while the no-argument one leaves them at their defaults.
 */
package net.zalmevex.android.model.requests;

import com.fasterxml.jackson.annotation.JsonProperty;

public class LoginRequest {

    @JsonProperty("user")
    private String userId;

    @JsonProperty("auth_id")
    private String authId;

    @JsonProperty("dev")
    private String device;

    private int app;
    private boolean auto;
    private int osv;

    public LoginRequest() { }

    public LoginRequest(String userId, String authId, String device, int app, boolean auto, int osv) {
        this.userId = userId;
        this.authId = authId;
        this.device = device;
        this.app = app;
        this.auto = auto;
        this.osv = osv;
    }

    public String getUserId() {
        return userId;
    }

    public String getAuthId() {
        return authId;
    }

    public String getDevice() {
        return device;
    }

    public boolean isAuto() {
        return auto;
    }

    /**
     * There is no backing field, so this always returns "android" whatever the constructor was
     * given.
     */
    public String getOs() {
        return "android";
    }

    public int getOsv() {
        return osv;
    }

    public int getApp() {
        return app;
    }

}
