/*
 * Adds the single payload, kept under the key "model", to the status fields of BaseResponse.
 */
package net.zalmevex.android.model.responses;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * An answer carrying one model: {"status":"ok","model":{...}}.
 */
public class AbstractResponseObject<T> extends BaseResponse {

    @JsonProperty("model")
    private T model;

    public T getModel() {
        return model;
    }
}
