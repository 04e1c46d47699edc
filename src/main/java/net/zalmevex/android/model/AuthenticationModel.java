/*
 * Carries the outcome of a phone-based authentication step: account ids, phone and provider, a
 * status string and a map of per-field validation messages. Instances come from the static
 * factories, from JSON through Jackson or decode, or from a Parcel. Callers then ask
 * isResponseSuccess, accountExists and the two validation checks. The Parcel and org.json paths
 * move only authId, user, phone and provider; status, type and validation are filled only through
 * their setters or Jackson.
 */
package net.zalmevex.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.util.HashMap;

import net.zalmevex.android.model.serialization.StringMapDeserializer;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthenticationModel extends BaseModel implements Parcelable {

    /**
     * Compared ignoring case in isResponseSuccess, so "OK" also counts as success.
     */
    private static final String OK_STATUS = "ok";
    private static final String VALIDATION = "code";
    private static final String VALIDATION_PHONE = "phone";
    private static final String VALIDATION_CODE = "code";
    /**
     * Matched ignoring case against the message stored under the "phone" key of validation; any
     * other wording is not treated as an invalid number.
     */
    private static final String PHONE_NUMBER_IS_INVALID = "The phone number is not a mobile number";
    private static final String CODE_IS_INVALID = "The code is invalid";

    @JsonProperty("auth_id")
    private String authId;
    private String user;
    private String phone;
    private String provider;
    private String status;
    private String type;

    /**
     * Jackson builds this map with StringMapDeserializer rather than its default map handling.
     */
    @JsonDeserialize(using = StringMapDeserializer.class)
    private HashMap<String, String> validation;

    public AuthenticationModel() {
    }

    /**
     * Reads the four strings in the order writeToParcel writes them; changing one order without
     * the other shifts each value into the wrong field.
     */
    protected AuthenticationModel(Parcel in) {
        authId = in.readString();
        user = in.readString();
        phone = in.readString();
        provider = in.readString();
    }

    public static final Creator<AuthenticationModel> CREATOR = new Creator<AuthenticationModel>() {
        @Override
        public AuthenticationModel createFromParcel(Parcel in) {
            return new AuthenticationModel(in);
        }

        @Override
        public AuthenticationModel[] newArray(int size) {
            return new AuthenticationModel[size];
        }
    };

    @Override
    public JSONObject encode() throws JSONException {
        JSONObject json = new JSONObject();
        json.putOpt("auth_id", authId);
        json.putOpt("user", user);
        json.putOpt("phone", phone);
        json.putOpt("provider", provider);
        return json;
    }

    @Override
    public void decode(JSONObject json) {
        authId = json.optString("auth_id", null);
        user = json.optString("user", null);
        phone = json.optString("phone", null);
        provider = json.optString("provider", null);
    }

    public static AuthenticationModel createOk() {
        AuthenticationModel model = new AuthenticationModel();
        model.setStatus(OK_STATUS);
        return model;
    }

    public static AuthenticationModel createError() {
        AuthenticationModel model = new AuthenticationModel();
        model.setStatus("error");
        return model;
    }

    /**
     * True only for a non-null, non-empty user, so an empty string counts as no account.
     */
    public boolean accountExists() {
        return user != null && !"".equals(user);
    }

    public String getAuthId() {
        return authId;
    }

    public void setAuthId(String authId) {
        this.authId = authId;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getPhone() {
        return phone;
    }

    public String getProvider() {
        return provider;
    }


    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public HashMap<String, String> getValidation() {
        return validation;
    }

    public void setValidation(HashMap<String, String> validation) {
        this.validation = validation;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(authId);
        dest.writeString(user);
        dest.writeString(phone);
        dest.writeString(provider);
    }

    public boolean isResponseSuccess() {
        return OK_STATUS.equalsIgnoreCase(status);
    }

    public boolean isCodeInvalid() {
        // Needs the map, the "code" key and the matching message: {"code": "the code is invalid"}
        // gives true, while {"code": "expired"} or a null value under the key gives false.
        return validation != null && validation.containsKey(VALIDATION_CODE) && CODE_IS_INVALID.equalsIgnoreCase(validation.get(VALIDATION_CODE));
    }

    public boolean isPhoneNumberInvalid() {
        return validation != null && validation.containsKey(VALIDATION_PHONE) && PHONE_NUMBER_IS_INVALID.equalsIgnoreCase(validation.get(VALIDATION_PHONE));
    }
}
