/*
 * Holds an image's payload, pixel size, creator id and circle ids, and maps them to and from JSON
 * with plain keys. encode writes creator, width, height, circles and data, encodeAll adds creation
 * time and the uploading flag, and decode reads all of them back. The store resolves the creator
 * id to a user, and removeDataForEmbedding reduces the image before it goes inside another model.
 */
package net.zalmevex.android.model;

import java.util.Arrays;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImageModel extends BaseModel implements Circleable {

    private String creator;
    private Date created;
    private Boolean isUploading;
    private String data;
    private int width;
    private int height;
    private String[] circles;

    public ImageModel() {
    }

    /**
     * Copies every field; the circles array is shared with the source, not cloned.
     */
    public ImageModel(ImageModel image) {
        super();
        this.id = image.id;
        this.creator = image.creator;
        this.data = image.data;
        this.width = image.width;
        this.height = image.height;
        this.isUploading = image.isUploading;
        this.created = image.created;
        this.circles = image.circles;
    }

    public ImageModel(String creator,
                      String data,
                      int width,
                      int height,
                      boolean isUploading,
                      Date created,
                      String[] circles) {

        this.creator = creator;
        this.data = data;
        this.width = width;
        this.height = height;
        this.isUploading = isUploading;
        this.created = created;
        this.circles = circles;
    }

    @Override
    public JSONObject encode() throws JSONException {
        JSONObject json = super.encode();

        if (this.creator != null) {
            json.put("creator", creator);
        }

        // Width and height are always written, 0 when never set.
        json.put("width", width);
        json.put("height", height);

        if (this.circles != null) {
            json.put("circles", new JSONArray(Arrays.asList(circles)));
        }

        if (this.data != null) {
            json.put("data", data);
        }

        return json;
    }

    @Override
    public JSONObject encodeAll() throws JSONException {
        JSONObject json = super.encodeAll();

        if (created != null) {
            // Creation time as epoch milliseconds.
            json.put("created", created.getTime());
        }

        if (isUploading != null) {
            json.put("is_uploading", isUploading);
        }

        return json;
    }

    @Override
    public void decode(JSONObject json) throws JSONException {
        super.decode(json);

        if (!json.isNull("creator")) {
            creator = json.optString("creator", null);
        }
        if (!json.isNull("width")) {
            width = json.optInt("width", 0);
        }
        if (!json.isNull("height")) {
            height = json.optInt("height", 0);
        }
        if (!json.isNull("is_uploading")) {
            isUploading = json.optBoolean("is_uploading", false);
        }
        // A missing key or a value of 0 clears created, since optLong gives 0 in both cases.
        final long createdDateTime = json.optLong("created");

        if (createdDateTime == 0) {
            created = null;
        } else {
            created = new Date(createdDateTime);
        }
        if (!json.isNull("data")) {
            data = json.optString("data", null);
        }

        // An absent array keeps the previous circles; a present one replaces them.
        final JSONArray circles = json.optJSONArray("circles");

        if (circles != null) {
            this.circles = new String[circles.length()];

            for (int i = 0; i < circles.length(); i++) {
                this.circles[i] = circles.getString(i);
            }
        }
    }

    public UserModel getUser() {
        // Null without a store or a creator id.
        if (getStore() != null && this.creator != null ) {
            return getStore().getModel(this.creator, UserModel.class);
        }
        return null;
    }

    public String getCreatorId() {
        return creator;
    }

    public void setCreatorId(String creator) {
        this.creator = creator;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    /**
     * Boxes the int field, so this never returns null.
     */
    public Integer getWidth() {
        return width;
    }

    /**
     * Must not be null: the value is unboxed into an int field, and the same holds for setHeight.
     */
    public void setWidth(Integer width) {
        this.width = width;
    }

    public Integer getHeight() {
        return height;
    }

    public void setHeight(Integer height) {
        this.height = height;
    }

    public Date getCreated() {
        return created;
    }

    public void setCreated(Date created) {
        this.created = created;
    }

    public boolean isUploading() {
        // An unset flag counts as not uploading.
        if (isUploading != null) {
            return isUploading;
        }

        return false;
    }

    public void setIsUploading(Boolean isUploading) {
        this.isUploading = isUploading;
    }

    @Override
    public String getCircleId() {
        // Returns only the first circle; null for a missing or empty array.
        if (this.circles != null && this.circles.length > 0) {
            return circles[0];
        }
        return null;
    }

    public void removeDataForEmbedding() {
        // Drops everything but id and size so the image can be embedded in another model
        data = null;
        creator = null;
        created = null;
        circles = null;
        // Afterwards encode writes only the base fields plus width and height, and encodeAll adds
        // neither created nor is_uploading.
        isUploading = null;
    }
}
