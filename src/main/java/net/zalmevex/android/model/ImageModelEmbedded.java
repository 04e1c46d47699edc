/*
 * Carries one image both as an ImageModel and as its JSON; setImage encodes the object,
 * setImageEncoded and decode rebuild the object from JSON, and encode writes the JSON form under
 * "image".
 */
package net.zalmevex.android.model;

import net.zalmevex.android.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageModelEmbedded extends BaseModel {
    protected ImageModel image;
    protected JSONObject imageEncoded;

    @Override
    public JSONObject encode() throws JSONException {
        JSONObject json = super.encode();

        if (this.imageEncoded != null) {
            json.put("image", imageEncoded);
        }

        return json;
    }

    @Override
    public void decode(JSONObject json) throws JSONException {
        super.decode(json);

        // A missing key clears the JSON form, but decodeImage then keeps the previous image
        // object.
        imageEncoded = json.optJSONObject("image");
        decodeImage();
    }

    public ImageModel getImage() {
        return image;
    }

    public void setImage(ImageModel image) {
        // Null is ignored and keeps the current image; if encoding fails the new image is already
        // set while the old JSON stays.
        if (image != null) {
            try {
                this.image = image;
                this.imageEncoded = image.encode();
            } catch (JSONException e) {
                Logger.log(e, e.getMessage());
            }
        }
    }

    public JSONObject getImageEncoded() {
        return imageEncoded;
    }

    public void setImageEncoded(JSONObject imageEncoded) {
        this.imageEncoded = imageEncoded;
        decodeImage();
    }

    private void decodeImage() {
        try {
            if (imageEncoded != null) {
                // Builds a fresh ImageModel each time instead of decoding into the old one.
                image = new ImageModel();
                image.decode(imageEncoded);
            }
        } catch (JSONException e) {
            Logger.log(e, e.getMessage());
        }
    }
}
