/*
 * Verification request body used in two shapes: phone plus device, or phone, code, request id and
 * device. Any field a constructor does not set stays null.
 */
package net.zalmevex.android.model.requests;

import com.fasterxml.jackson.annotation.JsonProperty;

public class VerifyRequest {

    private String phone;

    private String dev;

    private String code;

    @JsonProperty("request_id")
    private String request;

    public VerifyRequest() { }

    public VerifyRequest(String phone, String dev) {
        this.phone = phone;
        this.dev = dev;
    }

    /**
     * The arguments come in the order phone, code, request id, device, whereas in the two-argument
     * form the device follows the phone directly.
     */
    public VerifyRequest(String phone, String code, String request, String dev) {
        this.phone = phone;
        this.code = code;
        this.dev = dev;
        this.request = request;
    }

    public String getPhone() {
        return phone;
    }

    public String getDev() {
        return dev;
    }

    public String getRequest() {
        return request;
    }

    public String getCode() {
        return code;
    }
}
