/*
 * Describes a zone tied to one or more circles: a titled location with coordinates, radius,
 * optional Wi-Fi names, tags and a language code, converted to and from org.json objects. decode
 * maps missing or unparsable numbers to null, encode writes only non-null fields, and encodeAll
 * adds tags to the base output. hasLocationData checks that coordinates and radius are present and
 * in range.
 */
package net.zalmevex.android.model;

import net.zalmevex.android.logging.Logger;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Arrays;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZoneModel extends BaseModel implements Circleable {

    public static final int DEFAULT_ZONE_RADIUS = 250;
    public static final int DEFAULT_ZONE_MIN_RADIUS = 150;
    public static final int DEFAULT_ZONE_MAX_RADIUS = 5000;
    public static final int DEFAULT_MAX_ZONE_COUNT = 20;

    protected String[] circles;
    private String title;
    private String address;
    /**
     * Jackson uses the same short keys long and lat that encode and decode use.
     */
    @JsonProperty("long")
    private Double longitude;
    @JsonProperty("lat")
    private Double latitude;
    private Integer radius;
    private String[] wifis;
    private String lang;
    private String[] tags;

    public ZoneModel() {
    }

    public ZoneModel(String circleId, String title, String address, Double longitude, Double latitude, Integer radius) {
        // The single given circle id becomes the only entry, so getCircleId returns it.
        this.circles = new String[] {circleId};
        this.title = title;
        this.address = address;
        this.longitude = longitude;
        this.latitude = latitude;
        this.radius = radius;
        // Language comes from the device's default locale at the time the zone is created.
        this.lang = Locale.getDefault().getLanguage();
    }

    @Override
    public JSONObject encode() throws JSONException {
        JSONObject obj = super.encode();
        if (title != null) {
            obj.put("title", title);
        }
        if (address != null) {
            obj.put("address", address);
        }
        if (longitude != null) {
            obj.put("long", longitude);
        }
        if (latitude != null) {
            obj.put("lat", latitude);
        }
        if (radius != null) {
            obj.put("radius", radius);
        }
        // A stored lang is written as it is.
        if (lang != null) {
            obj.put("lang", lang);
        }

        if (wifis != null) {
            obj.put("wifis", new JSONArray(Arrays.asList(wifis)));
        }
        if(circles != null) {
            obj.put("circles", new JSONArray(Arrays.asList(circles)));
        }
        return obj;
    }

    @Override
    public JSONObject encodeAll() throws JSONException {
        JSONObject obj = super.encodeAll();
        if (tags != null) {
            obj.put("tags", new JSONArray(Arrays.asList(tags)));
        }
        return obj;
    }

    @Override
    public void decode(JSONObject obj) throws JSONException {
        super.decode(obj);
        if (!obj.isNull("title")) {
            title = obj.optString("title", null);
        }
        if (!obj.isNull("address")) {
            address = obj.optString("address", null);
        }
        // optDouble yields NaN for a missing or non-numeric value, and that is turned into null so
        // the getters report absence.
        longitude = obj.optDouble("long");
        if (longitude.isNaN()) {
            longitude = null;
        }
        latitude = obj.optDouble("lat");
        if (latitude.isNaN()) {
            latitude = null;
        }
        // optInt yields 0 when the key is missing, so a missing radius and a radius of 0 both
        // become null.
        radius = obj.optInt("radius");
        if (radius == 0) {
            radius = null;
        }

        JSONArray wifsJson = obj.optJSONArray("wifis");
        if (wifsJson != null) {
            wifis = new String[wifsJson.length()];
            for (int i = 0; i < wifsJson.length(); i++) {
                wifis[i] = wifsJson.getString(i);
            }
        }

        // Each of these arrays is replaced only when present in the object; otherwise the earlier
        // value stays.
        JSONArray circlesJson = obj.optJSONArray("circles");
        if (circlesJson != null) {
            circles = new String[circlesJson.length()];
            for (int i = 0; i < circlesJson.length(); i++) {
                circles[i] = circlesJson.getString(i);
            }
        }

        JSONArray tagsJson = obj.optJSONArray("tags");
        if (tagsJson != null) {
            tags = new String[tagsJson.length()];
            for (int i = 0; i < tagsJson.length(); i++) {
                tags[i] = tagsJson.getString(i);
            }
        }

        // lang keeps its previous value when the key is missing or JSON null.
        if (!obj.isNull("lang")) {
            lang = obj.optString("lang");
        }
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Integer getRadius() {
        return radius;
    }

    public void setRadius(Integer radius) {
        this.radius = radius;
    }

    public String[] getWifis() {
        return wifis;
    }

    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    @JsonIgnore
    public String[] getTags() {
        return tags;
    }

    public void setTags(String[] tags) {
        this.tags = tags;
    }

    @Override
    @JsonIgnore
    public String getCircleId() {
        // Returns the first circle, or null when circles is null or empty.
        return circles != null && circles.length > 0 ? circles[0] : null;
    }

    public String[] getCircles() {
        return circles;
    }

    public boolean hasLocationData() {
        // Unboxing throws NullPointerException when latitude, longitude or radius is null; that is
        // caught, logged and reported as false. Otherwise longitude must lie in [-180,180],
        // latitude in [-90,90] and radius must be positive, e.g. lat 52.5, long 13.4, radius 250
        // passes.
        try {
            double latitude = getLatitude();
            double longitude = getLongitude();
            int radius = getRadius();
               return  (-180 <= longitude && longitude <= 180) && (-90 <= latitude && latitude <= 90) && radius > 0;

        } catch (Exception e) {
            Logger.log(e, e.getMessage());
        }
        return false;
    }
}
