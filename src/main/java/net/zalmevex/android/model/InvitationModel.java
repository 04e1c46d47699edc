/*
 * Describes an invitation: its creator and the creator's name, image and email, phone and email
 * lists, a name, and the target circle with its name and image. It maps to JSON two ways: by hand
 * with org.json through encode, encodeAll and decode, and through Jackson annotations that rename
 * fields to snake_case keys. user is written only by encodeAll, while lang, region and inviteUrl
 * are handled by none of encode, encodeAll or decode. Equality and hashing rest on the base hash
 * plus creator, user and circle.
 */
package net.zalmevex.android.model;

import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InvitationModel extends BaseModel implements Circleable, PhoneAble {
    private String creator;
    @JsonProperty("creator_name")
    private String creatorName;
    @JsonProperty("creator_image")
    private String creatorImage;
    @JsonProperty("creator_email")
    private String creatorEmail;
    private String[] phone;
    private String[] email;
    private String name;
    /**
     * For Jackson this property is only read into the object, never written out.
     */
    @JsonProperty(value = "user", access = JsonProperty.Access.WRITE_ONLY)
    private String user;
    private String circle;
    @JsonProperty("circle_name")
    private String circleName;
    @JsonProperty("circle_image")
    private String circleImage;
    private String lang;
    private String region;

    @JsonProperty("localytics_install_id")
    private String localyticsInstallId;

    /**
     * Jackson writes this list even when it is null.
     */
    @JsonInclude(JsonInclude.Include.ALWAYS)
    private List<Others> others;

    private String inviteUrl;

    public InvitationModel() {

    }

    /**
     * user, lang, region and inviteUrl are not among the arguments and start null.
     */
    public InvitationModel(String creator,
                           String creatorName,
                           String creatorImage,
                           String creatorEmail,
                           String[] phone,
                           String[] email,
                           String name,
                           String circle,
                           String circleName,
                           String circleImage,
                           List<Others> others,
                           String localyticsInstallId) {
        this.creator = creator;
        this.creatorName = creatorName;
        this.creatorImage = creatorImage;
        this.creatorEmail = creatorEmail;
        this.phone = phone;
        this.email = email;
        this.name = name;
        this.circle = circle;
        this.circleName = circleName;
        this.circleImage = circleImage;
        this.others = others;
        this.localyticsInstallId = localyticsInstallId;
    }

    @Override
    public JSONObject encode() throws JSONException {
        JSONObject json = super.encode();

        if (this.creator != null) {
            json.put("creator", creator);
        }
        if (this.creatorName != null) {
            json.put("creator_name", creatorName);
        }
        if (this.creatorImage != null) {
            json.put("creator_image", creatorImage);
        }
        if (this.creatorEmail != null) {
            json.putOpt("creator_email", creatorEmail);
        }

        if (this.name != null) {
            json.put("name", name);
        }
        if (this.circle != null) {
            json.put("circle", circle);
        }
        if (this.circleName != null) {
            json.put("circle_name", circleName);
        }
        if (this.circleImage != null) {
            json.put("circle_image", circleImage);
        }
        if (this.localyticsInstallId != null) {
            json.put("localytics_install_id", localyticsInstallId);
        }

        if (this.phone != null) {
            json.put("phone", new JSONArray(Arrays.asList(phone)));
        }

        if (this.email != null) {
            json.put("email", new JSONArray(Arrays.asList(email)));
        }

        if (this.others != null) {
            // Each entry keeps only its name, so nothing else an Others carries survives encode.
            JSONArray others = new JSONArray();

            for (Others other : this.others) {
                others.put(new JSONObject().put("name", other.getName()));
            }

            json.put("others", others);
        }

        return json;
    }

    @Override
    public JSONObject encodeAll() throws JSONException {
        JSONObject json = super.encodeAll();

        // user is left out of encode and added only here.
        if (this.user != null) {
            json.put("user", user);
        }

        return json;
    }

    @Override
    public void decode(JSONObject json) throws JSONException {
        super.decode(json);

        // Guarded keys keep their current value when missing or JSON null.
        if (!json.isNull("creator")) {
            creator = json.optString("creator", null);
        }
        if (!json.isNull("creator_name")) {
            creatorName = json.optString("creator_name", null);
        }
        if (!json.isNull("creator_image")) {
            creatorImage = json.optString("creator_image", null);
        }

        if (!json.isNull("name")) {
            name = json.optString("name", null);
        }

        if (!json.isNull("circle")) {
            circle = json.optString("circle", null);
        }
        if (!json.isNull("circle_name")) {
            circleName = json.optString("circle_name", null);
        }
        if (!json.isNull("circle_image")) {
            circleImage = json.optString("circle_image", null);
        }
        if (!json.isNull("user")) {
            user = json.optString("user", null);
        }

        if (!json.isNull("localytics_install_id")) {
            localyticsInstallId = json.optString("localytics_install_id");
        }

        // Not guarded like the fields above: a missing key resets creatorEmail to null instead of
        // keeping the previous value.
        creatorEmail = json.optString("creator_email", null);

        // Absent arrays keep the previous values; present ones replace them completely.
        final JSONArray phone = json.optJSONArray("phone");

        if (phone != null) {
            this.phone = new String[phone.length()];

            for (int i = 0; i < phone.length(); i++) {
                this.phone[i] = phone.getString(i);
            }
        }

        final JSONArray email = json.optJSONArray("email");

        if (email != null) {
            this.email = new String[email.length()];

            for (int i = 0; i < email.length(); i++) {
                this.email[i] = email.getString(i);
            }
        }

        final JSONArray others = json.optJSONArray("others");

        if (others != null) {
            this.others = new ArrayList<Others>(others.length());

            for (int i = 0; i < others.length(); i++) {
                // Each entry must be a JSON object, since getJSONObject throws otherwise; a
                // missing name becomes an empty string through optString.
                this.others.add(new Others(others.getJSONObject(i).optString("name")));
            }
        }
    }

    /**
     * Jackson writes this getter's value under "creator".
     */
    @JsonGetter("creator")
    public String getCreatorId() {
        return creator;
    }

    public UserModel getCreator() {
        // Resolves the creator id through the store; null without a store or a creator id.
        if (getStore() != null && this.creator != null ) {
            return getStore().getModel(this.creator, UserModel.class);
        }
        return null;
    }

    public String getCreatorName() {
        return creatorName;
    }

    public void setCreatorName(String creatorName) {
        this.creatorName = creatorName;
    }

    @Override
    public String[] getPhone() {
        return phone;
    }

    public void setPhone(String[] phone) {
        this.phone = phone;
    }

    public String[] getEmail() {
        return email;
    }

    public void setEmail(String[] email) {
        this.email = email;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    @Override
    @JsonGetter("circle")
    public String getCircleId() {
        return circle;
    }

    public void setCircle(String circle) {
        this.circle = circle;
    }

    public String getCircleName() {
        return circleName;
    }

    public String getCircleImage() {
        return circleImage;
    }

    public List<Others> getOthers() {
        return others;
    }

    public void setOthers(List<Others> others) {
        this.others = others;
    }

    public String getInviteUrl() {
        return inviteUrl;
    }

    public void setInviteUrl(String inviteUrl) {
        this.inviteUrl = inviteUrl;
    }

    public String getLocalyticsInstallId() {
        return localyticsInstallId;
    }

    public void setLocalyticsInstallId(String localyticsInstallId) {
        this.localyticsInstallId = localyticsInstallId;
    }

    public void addOther(Others other) {
        // Creates the list lazily on the first add.
        if (others == null) {
            others = new ArrayList<Others>();
        }

        others.add(other);
    }

    /**
     * A null argument counts as empty, but the call still makes sure this.others exists.
     */
    public void addOther(List<Others> others) {
        if (others == null) {
            others = new ArrayList<Others>();
        }

        if (this.others == null) {
            this.others = new ArrayList<Others>();
        }

        this.others.addAll(others);
    }

    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public void setCreatorImage(String creatorImage) {
        this.creatorImage = creatorImage;
    }

    public void setCreatorEmail(String creatorEmail) {
        this.creatorEmail = creatorEmail;
    }

    public void setCircleImage(String circleImage) {
        this.circleImage = circleImage;
    }

    @Override public int hashCode() {
        // Folds the base hash, creator, user and circle with multiplier 31; with all three null it
        // gives the base hash times 29791, which is 31 cubed.
        int hash = super.hashCode() * 31;

        hash = (hash + (creator != null ? creator.hashCode() : 0)) * 31;
        hash = (hash + (user != null ? user.hashCode() : 0)) * 31;
        hash = hash + (circle != null ? circle.hashCode() : 0);

        return hash;
    }

    @Override public boolean equals(Object o) {
        // Check for null
        if (o == null) {
            return false;
        }

        // Check if the same object
        if (o == this) {
            return true;
        }

        // Exact class match, so a subclass instance never equals an InvitationModel.
        if (o.getClass() != getClass()) {
            return false;
        }

        final InvitationModel invitation = (InvitationModel) o;

        // Equality means same class, equal hash codes and equal creator, user and circle, so only
        // the base hash, creator, user and circle take part.
        return invitation.hashCode() == hashCode()
                && (creator == null ? invitation.creator == null : creator.equals(invitation.creator))
                && (user == null ? invitation.user == null : user.equals(invitation.user))
                && (circle == null ? invitation.circle == null : circle.equals(invitation.circle));
    }
}
