/*
 * Broadcast notice with a link and a message, which encode writes when non-null and decode reads
 * back on top of the BaseModel fields.
 */
package net.zalmevex.android.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Simple broadcast message
 */
public class NoticeModel extends BaseModel {

    /**
     * Link of the notice
     */
    private String link;

    /**
     * Message to show
     */
    private String message;

    @Override
    public JSONObject encode() throws JSONException {
        JSONObject jsonModel = super.encode();

        if (link != null) {
            jsonModel.put("link", link);
        }
        if (message != null) {
            jsonModel.put("message", message);
        }

        return jsonModel;
    }

    @Override
    public void decode(JSONObject jsonModel) throws JSONException {
        super.decode(jsonModel);

        // A missing or JSON-null key leaves the field unchanged, so decoding into an existing
        // notice keeps its old value.
        if (!jsonModel.isNull("link")) {
            link = jsonModel.optString("link", null);
        }

        if (!jsonModel.isNull("message")) {
            message = jsonModel.optString("message", null);
        }
    }

    public String getLink() {
        return link;
    }

    public String getMessage() {
        return message;
    }
}
