/*
 * Keeps the device and user settings: push registration id, language, region, alert flags, time
 * zone, in and out zone subscriptions, OS and app versions, and a list of deleted images. It is
 * serialized two ways, through the org.json methods encode, encodeAll and decode, and through
 * Jackson annotations that rename fields and use custom map serializers. generateId pins the id to
 * SETTINGS_MODEL_ID, so every stored copy has the same id. decodeWithoutId and encode(JSONObject)
 * carry the settings fields without touching the BaseModel part, and updateModel merges another
 * instance field by field.
 */
package net.zalmevex.android.model;

import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.zalmevex.android.model.serialization.MultiStringMapDeserializer;
import net.zalmevex.android.model.serialization.MultiStringMapSerializer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingsModel extends BaseModel {

    /**
     * Fixed ID used for storing the settings model.
     */
    public static final String SETTINGS_MODEL_ID = "settings_model_id";

    /**
     * GCM id of the device.
     */
    private String gcm;

    /**
     * Language, i.e. ‚de’.
     */
    private String lang;

    /**
     * Region, i.e. ‚at’, ‚de’, 'us'.
     */
    private String region;

    /**
     * Push alerts flag; null if not set.
     */
    @JsonProperty("alert_push")
    private Boolean alertPush;

    /**
     * Mail alerts flag; null if not set.
     */
    @JsonProperty("alert_mail")
    private Boolean alertMail;

    /**
     * Maps a key to an array of strings. Jackson uses the custom serializer and deserializer and,
     * with NON_EMPTY, omits the property when the map is null or empty; the org.json methods write
     * and read it under the key in.
     */
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    @JsonProperty("in")
    @JsonDeserialize(using = MultiStringMapDeserializer.class)
    @JsonSerialize(using = MultiStringMapSerializer.class)
    private HashMap<String, String[]> zoneSubscriptionsIn;

    /**
     * Same shape and rules as zoneSubscriptionsIn, under the key out.
     */
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    @JsonProperty("out")
    @JsonDeserialize(using = MultiStringMapDeserializer.class)
    @JsonSerialize(using = MultiStringMapSerializer.class)
    private HashMap<String, String[]> zoneSubscriptionsOut;

    /**
     * os, osVersion and appVersion are neither written by encode nor read by decodeWithoutId; only
     * their accessors and the Jackson annotations carry them.
     */
    private String os;

    /**
     * OS version.
     */
    @JsonProperty("osv")
    private String osVersion;

    /**
     * App version e.g. "2.9"
     */
    @JsonProperty("app")
    private String appVersion;

    private String tz;

    /**
     * Written only by encodeAll under deleted_images; decodeWithoutId always replaces it with a
     * new list, which is empty when the key is missing.
     */
    private List<String> deletedImages;

    public SettingsModel() {
    }

    /**
     * The primitive flags are boxed, so both alert flags end up non-null, and the two subscription
     * maps start empty, so encode writes empty in and out objects.
     */
    public SettingsModel(String gcm, String lang, String region, boolean alertPush, boolean alertMail, String tz, String os, String osv, String appVersion) {
        this.gcm = gcm;
        this.lang = lang;
        this.region = region;
        this.alertPush = alertPush;
        this.alertMail = alertMail;
        this.tz = tz;
        this.os = os;
        this.osVersion = osv;
        this.appVersion = appVersion;
        this.zoneSubscriptionsIn = new HashMap<>();
        this.zoneSubscriptionsOut = new HashMap<>();
    }

    /**
     * Jackson maps this getter to _id, and it returns null whatever id the model holds.
     */
    @JsonGetter("_id")
    public String getSettingsModelId() {
        // The id is not serialized
        return null;
    }

    /**
     * The id argument is ignored: any value, null included, ends up as SETTINGS_MODEL_ID.
     */
    @JsonSetter("_id")
    @Override
    public void generateId(String id) {
        // The settings model always uses the same id, so that it will be replaced and we only got one object
        this.setId(SETTINGS_MODEL_ID);
    }

    @Override
    public JSONObject encode() throws JSONException {
        // The BaseModel part comes from super.encode, and the settings fields are then added to
        // the same object.
        JSONObject jsonModel = super.encode();

        encode(jsonModel);

        return jsonModel;
    }

    /**
     * Adds only the non-null settings to the given object and returns that same object, so a
     * caller can merge settings into JSON it has already built.
     */
    public JSONObject encode(JSONObject jsonModel) throws JSONException {
        if (gcm != null) {
            jsonModel.put("gcm", gcm);
        }
        if (lang != null) {
            jsonModel.put("lang", lang);
        }
        if (region != null) {
            jsonModel.put("region", region);
        }
        if (alertMail != null) {
            jsonModel.put("alert_mail", alertMail);
        }
        if (alertPush != null) {
            jsonModel.put("alert_push", alertPush);
        }
        if (tz != null) {
            jsonModel.put("tz", tz);
        }
        if (zoneSubscriptionsIn != null) {
            JSONObject zoneJsonObject = new JSONObject();
            // Each map value must be a non-null array, since Arrays.asList throws
            // NullPointerException on a null array; for example, z1 mapped to {s1, s2} becomes
            // "z1":["s1","s2"].
            for (Map.Entry zoneSubscription : zoneSubscriptionsIn.entrySet()) {
                String[] servers = (String[]) zoneSubscription.getValue();
                zoneJsonObject.put(zoneSubscription.getKey().toString(), new JSONArray(Arrays.asList(servers)));
            }
            jsonModel.put("in", zoneJsonObject);
        }
        if (zoneSubscriptionsOut != null) {
            JSONObject zoneJsonObject = new JSONObject();
            for (Map.Entry zoneSubscription : zoneSubscriptionsOut.entrySet()) {
                String[] servers = (String[]) zoneSubscription.getValue();
                zoneJsonObject.put(zoneSubscription.getKey().toString(), new JSONArray(Arrays.asList(servers)));
            }
            jsonModel.put("out", zoneJsonObject);
        }

        return jsonModel;
    }

    @Override
    public JSONObject encodeAll() throws JSONException {
        // encode never writes deleted_images; it appears only in this fuller form.
        JSONObject jsonModel = super.encodeAll();

        if (deletedImages != null) {
            jsonModel.put("deleted_images", new JSONArray(deletedImages));
        }

        return jsonModel;
    }

    @Override
    public void decode(JSONObject jsonModel) throws JSONException {
        super.decode(jsonModel);

        // The base fields are decoded first, then the settings fields from the same object.
        decodeWithoutId(jsonModel);
    }

    /**
     * Reads only the settings fields and leaves the id and other BaseModel data untouched. Scalar
     * fields keep their value when the key is missing or null, while the zone maps and
     * deletedImages are always rebuilt, so a missing key empties them.
     */
    public void decodeWithoutId(JSONObject jsonModel) throws JSONException {
        if (!jsonModel.isNull("gcm")) {
            gcm = jsonModel.optString("gcm");
        }
        if (!jsonModel.isNull("lang")) {
            lang = jsonModel.optString("lang");
        }
        if (!jsonModel.isNull("region")) {
            region = jsonModel.optString("region");
        }
        if (!jsonModel.isNull("alert_push")) {
            // Because the key is present, a value that optBoolean cannot read as a boolean yields
            // false rather than leaving the flag unset.
            alertPush = jsonModel.optBoolean("alert_push");
        }
        if (!jsonModel.isNull("alert_mail")) {
            alertMail = jsonModel.optBoolean("alert_mail");
        }
        if (!jsonModel.isNull("tz")) {
            tz = jsonModel.optString("tz");
        }

        // in
        JSONObject jsonZonesIn = jsonModel.optJSONObject("in");
        // A fresh map replaces any previous subscriptions before reading, so decoding never merges
        // with old entries.
        zoneSubscriptionsIn = new HashMap<>();
        if (jsonZonesIn != null) {
            Iterator<String> zoneIterator = jsonZonesIn.keys();
            while (zoneIterator.hasNext()) {
                String key = zoneIterator.next();
                JSONArray jsonServers = jsonZonesIn.optJSONArray(key);
                if (jsonServers != null) {
                    String[] servers = new String[jsonServers.length()];
                    for (int i = 0; i < jsonServers.length(); i++) {
                        servers[i] = jsonServers.getString(i);
                    }
                    zoneSubscriptionsIn.put(key, servers);
                } else {
                    // A key whose value is not an array, such as z1 mapped to a string, is kept
                    // with an empty array.
                    zoneSubscriptionsIn.put(key, new String[0]);
                }
            }
        }

        // out
        JSONObject jsonZonesOut = jsonModel.optJSONObject("out");
        // Rebuilt the same way as the in map.
        zoneSubscriptionsOut = new HashMap<>();
        if (jsonZonesOut != null) {
            Iterator<String> zoneIterator = jsonZonesOut.keys();
            while (zoneIterator.hasNext()) {
                String key = zoneIterator.next();
                JSONArray jsonServers = jsonZonesOut.optJSONArray(key);
                if (jsonServers != null) {
                    String[] servers = new String[jsonServers.length()];
                    for (int i = 0; i < jsonServers.length(); i++) {
                        servers[i] = jsonServers.getString(i);
                    }
                    zoneSubscriptionsOut.put(key, servers);
                } else {
                    zoneSubscriptionsOut.put(key, new String[0]);
                }
            }
        }

        deletedImages = new ArrayList<>();
        JSONArray jsonDeletedImages = jsonModel.optJSONArray("deleted_images");
        if (jsonDeletedImages != null) {
            for (int i = 0; i < jsonDeletedImages.length(); i++) {
                deletedImages.add(jsonDeletedImages.getString(i));
            }
        }
    }

    /**
     * Update only the values which are set.
     *
     * @param model update model
     */
    public void updateModel(SettingsModel model) {
        // A null model is a no-op. Only gcm, lang, region and the two alert flags are merged; tz,
        // the versions, the zone maps and the deleted images are left as they are.
        if (model != null) {
            if (model.gcm != null) {
                gcm = model.gcm;
            }
            if (model.lang != null) {
                lang = model.lang;
            }
            if (model.region != null) {
                region = model.region;
            }

            if (model.alertPush != null) {
                alertPush = model.alertPush;
            }
            if (model.alertMail != null) {
                alertMail = model.alertMail;
            }
        }
    }

    public String getGcm() {
        return gcm;
    }

    public void setGcm(String gcm) {
        this.gcm = gcm;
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

    /**
     * An unset flag reads as false here; getAlertPush returns the raw Boolean to tell unset apart
     * from false.
     */
    public boolean isAlertPush() {
        return alertPush != null && alertPush;
    }

    /**
     * Takes a primitive, so a flag set here can never return to unset.
     */
    public void setAlertPush(boolean alertPush) {
        this.alertPush = alertPush;
    }

    public boolean isAlertMail() {
        return alertMail != null && alertMail;
    }

    public void setAlertMail(boolean alertMail) {
        this.alertMail = alertMail;
    }

    public List<String> getDeletedImages() {
        return deletedImages;
    }

    public void setDeletedImages(List<String> deletedImages) {
        this.deletedImages = deletedImages;
    }

    /**
     * Returns the live map, so changes made through it alter this model.
     */
    public Map<String, String[]> getZoneSubscriptionsIn() {
        return zoneSubscriptionsIn;
    }

    public void setZoneSubscriptionsIn(Map<String, String[]> zoneSubscriptions) {
        // Copies the map entries into a new HashMap, but the arrays themselves are shared; a null
        // argument makes the HashMap constructor throw NullPointerException.
        this.zoneSubscriptionsIn = new HashMap<>(zoneSubscriptions);
    }

    public Map<String, String[]> getZoneSubscriptionsOut() {
        return zoneSubscriptionsOut;
    }

    public void setZoneSubscriptionsOut(Map<String, String[]> zoneSubscriptions) {
        this.zoneSubscriptionsOut = new HashMap<>(zoneSubscriptions);
    }

    public String getOs() {
        return os;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getTz() {
        return tz;
    }

    public void setTz(String tz) {
        this.tz = tz;
    }

    public Boolean getAlertPush() {
        return alertPush;
    }

    public Boolean getAlertMail() {
        return alertMail;
    }
}
