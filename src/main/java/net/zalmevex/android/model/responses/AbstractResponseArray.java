package net.zalmevex.android.model.responses;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * An answer carrying a list of models: {"status":"ok","models":[...]}.
 */
public class AbstractResponseArray<T> extends BaseResponse {

    @JsonProperty("models")
    private List<T> models;

    public List<T> getModels() {
        return models;
    }
}
