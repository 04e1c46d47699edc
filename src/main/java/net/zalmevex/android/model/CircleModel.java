/*
 * Models a circle with a title, image, creator and auto-title flag, serialized by Jackson through
 * annotations and by hand through org.json. encode writes the id plus title and img. encodeAll
 * goes through BaseModel.encodeAll, which calls this class's encode, then appends creator and
 * auto_title, so it always holds every key encode writes. decode overwrites only fields whose keys
 * are present and not null.
 */
package net.zalmevex.android.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import org.json.JSONException;
import org.json.JSONObject;

public class CircleModel extends BaseModel implements Comparable<CircleModel>, Circleable {

    private String title;
    private String img;
    private String creator;
    @JsonProperty("auto_title")
    private Boolean autoTitle;

    public CircleModel() {

    }

    public CircleModel(String title, String img) {
        this.title = title;
        this.img = img;
    }

    public CircleModel(String title, Boolean autoTitle) {
        this.title = title;
        this.autoTitle = autoTitle;
    }

    @Override
    public JSONObject encode() throws JSONException {
        JSONObject json = super.encode();
        return this.encode(json);
    }

    /**
     * Adds title and img to the given object, leaving out null ones; encode passes it the id-only
     * object built by BaseModel.
     */
    public JSONObject encode(JSONObject json) throws JSONException {
        if (title != null) {
            json.put("title", title);
        }
        if (img != null) {
            json.put("img", img);
        }
        return json;
    }

    @Override
    public JSONObject encodeAll() throws JSONException {
        JSONObject json = super.encodeAll();
        if (creator != null) {
            json.put("creator", creator);
        }
        if (autoTitle != null) {
            json.put("auto_title", autoTitle);
        }
        return json;
    }

    @Override
    public void decode(JSONObject json) throws JSONException {
        super.decode(json);
        // isNull is true for a missing key as well as an explicit null, so both leave the current
        // value untouched.
        if (!json.isNull("title")) {
            title = json.optString("title", null);
        }
        if (!json.isNull("img")) {
            img = json.optString("img", null);
        }
        if (!json.isNull("creator")) {
            creator = json.optString("creator", null);
        }
        if (!json.isNull("auto_title")) {
            // A present value that can't be read as a boolean becomes false.
            autoTitle = json.optBoolean("auto_title", false);
        }
    }


    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @JsonInclude(JsonInclude.Include.NON_NULL)
    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getCreator() {
        return creator;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    @JsonInclude(JsonInclude.Include.NON_NULL)
    public Boolean isAutoTitle() {
        return autoTitle;
    }

    public void setAutoTitle(Boolean autoTitle) {
        this.autoTitle = autoTitle;
    }

    /**
     * Orders by title with String.compareTo, which is case-sensitive; both titles must be
     * non-null.
     */
    @Override
    public int compareTo(CircleModel another) {
        return title.compareTo(another.title);
    }

    @Override
    @JsonIgnore
    public String getCircleId() {
        return getId();
    }

    /**
     * The copy keeps this id but takes title and img only from the arguments; a null argument
     * leaves that field null, and creator and autoTitle are not carried over.
     */
    public CircleModel copyFromTitleAndImageId(String title, String img) {
        CircleModel model = new CircleModel();
        model.setId(id);
        if (title != null) {
            model.setTitle(title);
        }
        if (img != null) {
            model.setImg(img);
        }
        return model;
    }
}
