/*
 * A request from a creator to a recipient user, scoped to one or more circles, serialized two
 * ways: through org.json in encode, encodeAll and decode, and through Jackson annotations on the
 * getters. encode writes the non-null ids, the name and the circles, and encodeAll adds created in
 * epoch milliseconds. The creator and recipient ids resolve to UserModel objects only through the
 * store from getStore, so those lookups return null when no store is attached.
 */
package net.zalmevex.android.model;

import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.Arrays;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestModel extends BaseModel implements Circleable {

    private Date created;
    private String creator;
    private String name;
    private String recipient;
    private String[] circles;

    public RequestModel() {
    }

    /**
     * The circles array is kept as passed, without a copy.
     */
    public RequestModel(String creator, String name, String recipient, String[] circles) {
        this.creator = creator;
        this.name = name;
        this.recipient = recipient;
        this.circles = circles;
    }

    @Override
    public JSONObject encode() throws JSONException {
        JSONObject jsonModel = super.encode();

        if (creator != null) {
            jsonModel.put("creator", creator);
        }
        if (name != null) {
            jsonModel.put("name", name);
        }
        if (recipient != null) {
            jsonModel.put("recipient", recipient);
        }
        if (circles != null) {
            jsonModel.put("circles", new JSONArray(Arrays.asList(circles)));
        }

        return jsonModel;
    }

    @Override
    public JSONObject encodeAll() throws JSONException {
        JSONObject jsonModel = super.encodeAll();

        if (created != null) {
            jsonModel.put("created", created.getTime());
        }

        return jsonModel;
    }

    @Override
    public void decode(JSONObject jsonModel) throws JSONException {
        super.decode(jsonModel);

        // isNull covers both a missing key and a JSON null, and in either case the field keeps its
        // current value.
        if (!jsonModel.isNull("creator")) {
            creator = jsonModel.optString("creator");
        }
        if (!jsonModel.isNull("name")) {
            name = jsonModel.optString("name");
        }
        if (!jsonModel.isNull("recipient")) {
            recipient = jsonModel.optString("recipient");
        }

        JSONArray jsonCircles = jsonModel.optJSONArray("circles");
        if (jsonCircles != null) {
            circles = new String[jsonCircles.length()];
            for (int i = 0; i < jsonCircles.length(); i++) {
                circles[i] = jsonCircles.getString(i);
            }
        }

        // A missing or zero created clears the date, so unlike the other fields it is replaced on
        // every decode.
        long createdMillis = jsonModel.optLong("created");
        if (createdMillis == 0) {
            created = null;
        } else {
            created = new Date(createdMillis);
        }
    }

    public Date getCreated() {
        return created;
    }

    /**
     * Jackson writes the raw id under the creator key, while getCreator performs a store lookup
     * instead.
     */
    @JsonGetter("creator")
    public String getCreatorId() {
        return creator;
    }

    public UserModel getCreator() {
        // Returns null when no store is attached or no creator id is set; otherwise the store
        // decides the result for that id.
        if (getStore() != null && creator != null) {
            return getStore().getModel(creator, UserModel.class);
        }

        return null;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @JsonGetter("recipient")
    public String getRecipientId() {
        return recipient;
    }

    public UserModel getRecipient() {
        if (getStore() != null && recipient != null) {
            return getStore().getModel(recipient, UserModel.class);
        }

        return null;
    }

    public void setRecipient(String recipient) {
        this.recipient = recipient;
    }

    public String[] getCircles() {
        return circles;
    }

    public void setCircles(String[] circles) {
        this.circles = circles;
    }

    /**
     * Ignored by Jackson; returns the first circle id, so circles {"c1","c2"} gives "c1", while a
     * null or empty array gives null.
     */
    @JsonIgnore
    @Override
    public String getCircleId() {
        return circles != null && circles.length > 0 ? circles[0] : null;
    }
}
