/*
 * Holds a shared message: sender id, name, optional text, and circle and company id arrays, on top
 * of the image data from ImageModelEmbedded. encode adds the non-null fields to the superclass
 * JSON, encodeAll adds the created time in epoch milliseconds, and decode reads all of them back.
 * In decode, fields absent from the input keep their current values, except created, which is
 * reset on every call.
 */
package net.zalmevex.android.model;

import java.util.Arrays;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Message model, shared with circles and/or companies.
 */
public class MessageModel extends ImageModelEmbedded {
    /**
     * Created timestamp.
     */
    private Date created;

    /**
     * User id of the sender.
     */
    private String creator;

    /**
     * A name, i.e. "Married", "Divorced", "Happy Birthday".
     * Can also contain an emoji.
     */
    private String name;

    /**
     * Text of the message. Is optional.
     */
    private String message;

    /**
     * Array of circle id(s) to share the message with.
     */
    private String[] circles;

    /**
     * Array of company id(s) to share the message with.
     */
    private String[] company;

    public MessageModel() {
    }

    /**
     * Arrays are stored as given, not copied, so later changes by the caller show up in this
     * model.
     */
    public MessageModel(String creator, String name, String message, String[] circles, String[] company) {
        this.creator = creator;
        this.name = name;
        this.message = message;
        this.circles = circles;
        this.company = company;
    }

    @Override
    public JSONObject encode() throws JSONException {
        // Fields are written only when non-null, so a null field produces no key at all rather
        // than a JSON null.
        JSONObject jsonCircle = super.encode();

        if (creator != null) {
            jsonCircle.put("creator", creator);
        }
        if (name != null) {
            jsonCircle.put("name", name);
        }
        if (circles != null) {
            jsonCircle.put("circles", new JSONArray(Arrays.asList(circles)));
        }
        if (company != null) {
            jsonCircle.put("company", new JSONArray(Arrays.asList(company)));
        }
        if (message != null) {
            jsonCircle.put("message", message);
        }

        return jsonCircle;
    }

    public String getName() {
        return name;
    }

    @Override
    public JSONObject encodeAll() throws JSONException {
        JSONObject jsonCircle = super.encodeAll();

        if (created != null) {
            jsonCircle.put("created", created.getTime());
        }

        return jsonCircle;
    }

    @Override
    public void decode(JSONObject jsonModel) throws JSONException {
        super.decode(jsonModel);

        // isNull is true for a missing key as well as for a JSON null, so either case leaves the
        // current value in place.
        if (!jsonModel.isNull("creator")) {
            creator = jsonModel.optString("creator", null);
        }
        if (!jsonModel.isNull("name")) {
            name = jsonModel.optString("name", null);
        }

        JSONArray jsonCircles = jsonModel.optJSONArray("circles");
        if (jsonCircles != null) {
            // The array is assigned before it is filled, so if getString throws, the field keeps
            // the new array with its unfilled slots null.
            circles = new String[jsonCircles.length()];
            for (int i = 0; i < jsonCircles.length(); i++) {
                circles[i] = jsonCircles.getString(i);
            }
        }

        JSONArray jsonCompanies = jsonModel.optJSONArray("company");
        if (jsonCompanies != null) {
            company = new String[jsonCompanies.length()];
            for (int i = 0; i < jsonCompanies.length(); i++) {
                company[i] = jsonCompanies.getString(i);
            }
        }

        if (!jsonModel.isNull("message")) {
            message = jsonModel.optString("message", null);
        }

        // optLong yields 0 for a missing or non-numeric value, and 0 is read as no date, so
        // created becomes null.
        long createdMillis = jsonModel.optLong("created");
        if (createdMillis == 0) {
            created = null;
        } else {
            created = new Date(createdMillis);
        }
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Returns the internal array itself, so changing its elements changes this model.
     */
    public String[] getCircles() {
        return circles;
    }

    /**
     * Get sent date (not set if not encoded with {@see encodeAll})
     *
     * @return Date
     */
    public Date getDate() {
        return created;
    }
}
