/*
 * Collects a device's battery level, alert flags, device and app details, circle ids, creator and
 * creation time. Jackson serializes it through the field annotations; org.json serializes it by
 * hand, where encode writes the id, creator, battery, four alert flags, circles, device details
 * and created. encodeAll adds the background refresh, push notification and connectivity flags,
 * since BaseModel.encodeAll dispatches back to this encode. isEqualTo compares two instances on
 * alerts and battery only, and getAlertsForTracking turns the true flags into a list of names.
 */
package net.zalmevex.android.model;

import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ConsistencyModel reflects the server API consistency object.
 */
public class ConsistencyModel extends BaseModel {

    private Double battery;
    private String carrier;
    private String lang;
    private String region;
    /**
     * The org.json code writes and reads the same short keys ("model", "osv", "app") by hand, so a
     * renamed key must change in both places.
     */
    @JsonProperty("model")
    private String deviceModel;
    @JsonProperty("manufacturer")
    private String manufacturer;
    @JsonProperty("osv")
    private String osVersion;
    @JsonProperty("app")
    private String appVersion;
    private String OS;
    @JsonProperty("location_quality_alert")
    private Boolean locationQualityAlert;
    @JsonProperty("gps_alert")
    private Boolean gpsAlert;
    @JsonProperty("wifi_alert")
    private Boolean wifiAlert;
    @JsonProperty("location_services_alert")
    private Boolean locationServicesAlert;
    /**
     * Encoded only by encodeAll, like backgroundAppRefreshAlert and connectivityAlert.
     */
    @JsonProperty("pushnotification_alert")
    private Boolean pushnotificationAlert;
    /**
     * Written by encode as a JSON array but not read back by decode.
     */
    private String[] circles;
    @JsonProperty("background_app_refresh_alert")
    private Boolean backgroundAppRefreshAlert;
    private Boolean connectivityAlert;
    private String creator;
    /**
     * WRITE_ONLY lets Jackson read this from input but not write it out; org.json encode still
     * sends it as epoch milliseconds.
     */
    @JsonProperty(access = JsonProperty.Access.WRITE_ONLY)
    private java.util.Date created;


    @Override
    public JSONObject encode() throws JSONException {
        JSONObject json = super.encode();
        if (creator != null) {
            json.put("creator", creator);
        }

        // NaN is skipped because org.json rejects NaN numbers and would throw instead.
        if ((battery != null) && !battery.isNaN()) {
            json.put("battery", battery);
        }
        if (locationQualityAlert != null) {
            json.put("location_quality_alert", locationQualityAlert);
        }
        if (gpsAlert != null) {
            json.put("gps_alert", gpsAlert);
        }
        if (wifiAlert != null) {
            json.put("wifi_alert", wifiAlert);
        }
        if (locationServicesAlert != null) {
            json.put("location_services_alert", locationServicesAlert);
        }
        if (circles != null) {
            // The array is wrapped as a list so JSONArray takes its elements in order.
            json.put("circles", new JSONArray(Arrays.asList(circles)));
        }
        if (manufacturer != null) {
            json.put("manufacturer", manufacturer);
        }
        if (deviceModel != null) {
            json.put("model", deviceModel);
        }
        if (carrier != null) {
            json.put("carrier", carrier);
        }
        if (lang != null) {
            json.put("lang", lang);
        }
        if (region != null) {
            json.put("region", region);
        }
        if (osVersion != null) {
            json.put("osv", osVersion);
        }
        if (appVersion != null) {
            json.put("app", appVersion);
        }
        if (OS != null) {
            json.put("os", OS);
        }
        if (created != null) {
            // Stored as milliseconds since the epoch; decode rebuilds the Date from the same long.
            json.put("created", created.getTime());
        }
        return json;
    }

    /**
     * These three flags appear only here, never in encode.
     */
    @Override
    public JSONObject encodeAll() throws JSONException {
        JSONObject json = super.encodeAll();
        if (backgroundAppRefreshAlert != null) {
            json.put("background_app_refresh_alert", backgroundAppRefreshAlert);
        }
        if (pushnotificationAlert != null) {
            json.put("pushnotification_alert", pushnotificationAlert);
        }
        if (connectivityAlert != null) {
            json.put("connectivity_alert", connectivityAlert);
        }
        return json;
    }

    @Override
    public void decode(JSONObject json) throws JSONException {
        // Keys that are missing or null leave their fields as they were, except battery, which is
        // reassigned on every call and becomes null when absent.
        super.decode(json);

        if (!json.isNull("creator")) {
            // getString would throw JSONException on a missing key; the isNull check before it
            // rules that out.
            creator = json.getString("creator");
        }
        // optDouble gives NaN for a missing or non-numeric value, which the next lines turn into
        // null.
        battery = json.optDouble("battery");
        if (battery.isNaN()) {
            battery = null;
        }
        if (!json.isNull("location_quality_alert")) {
            // Any present value that isn't a boolean becomes false rather than keeping the old
            // value.
            locationQualityAlert = json.optBoolean("location_quality_alert", false);
        }
        if (!json.isNull("gps_alert")) {
            gpsAlert = json.optBoolean("gps_alert", false);
        }
        if (!json.isNull("wifi_alert")) {
            wifiAlert = json.optBoolean("wifi_alert", false);
        }
        if (!json.isNull("location_services_alert")) {
            locationServicesAlert = json.optBoolean("location_services_alert", false);
        }
        if (!json.isNull("background_app_refresh_alert")) {
            backgroundAppRefreshAlert = json.optBoolean("background_app_refresh_alert", false);
        }
        if (!json.isNull("pushnotification_alert")) {
            pushnotificationAlert = json.optBoolean("pushnotification_alert", false);
        }
        if (!json.isNull("manufacturer")) {
            manufacturer = json.getString("manufacturer");
        }
        if (!json.isNull("model")) {
            deviceModel = json.getString("model");
        }
        if (!json.isNull("carrier")) {
            carrier = json.getString("carrier");
        }
        if (!json.isNull("lang")) {
            lang = json.getString("lang");
        }
        if (!json.isNull("region")) {
            region = json.getString("region");
        }
        if (!json.isNull("osv")) {
            osVersion = json.getString("osv");
        }
        if (!json.isNull("app")) {
            appVersion = json.getString("app");
        }
        if (!json.isNull("os")) {
            OS = json.getString("os");
        }
        if (!json.isNull("created")) {
            // getLong throws JSONException if the value can't be read as a number, and decode
            // passes that up to its caller.
            created = new Date(json.getLong("created"));
        }
    }

    /**
     * Only the location quality, GPS, Wi-Fi and location services flags and battery are compared;
     * device details, circles, creator and the other three flags may differ and still count as
     * equal.
     */
    public boolean isEqualTo(ConsistencyModel model) {
        if (this == model) {
            return true;
        }
        if (model == null) {
            return false;
        }
        if (!isEquals(this.getLocationQualityAlert(), model.getLocationQualityAlert())) {
            return false;
        }
        if (!isEquals(this.getGpsAlert(), model.getGpsAlert())) {
            return false;
        }
        if (!isEquals(this.getWifiAlert(), model.getWifiAlert())) {
            return false;
        }
        if (!isEquals(this.getLocationServicesAlert(), model.getLocationServicesAlert())) {
            return false;
        }
        if (!isRatingEqual(this.getBattery(), model.getBattery())) {
            return false;
        }
        return true;
    }

    /**
     * Two nulls match and a single null doesn't; two non-null flags are compared with ==.
     */
    private boolean isEquals(Boolean b1, Boolean b2) {
        if (b1 == null && b2 == null) {
            return true;
        } else if (b1 == null || b2 == null) {
            return false;
        } else if (b1 == b2) {
            return true;
        }
        return false;
    }

    /**
     * Nulls and NaNs pair up the same way; otherwise values match when they differ by less than
     * 0.07, so 0.50 and 0.55 match but 0.50 and 0.60 do not.
     */
    private static boolean isRatingEqual(Double d1, Double d2) {
        if (d1 == null && d2 == null) {
            return true;
        } else if (d1 == null || d2 == null) {
            return false;
        }
        if (Double.isNaN(d1) && Double.isNaN(d2)) {
            return true;
        } else if (Double.isNaN(d1) || Double.isNaN(d2)) {
            return false;
        }
        double eps = 0.07;
        return (Math.abs(d1 - d2) < eps);
    }


    public Double getBattery() {
        return battery;
    }

    public void setBattery(Double battery) {
        this.battery = battery;
    }

    public Boolean getLocationQualityAlert() {
        return locationQualityAlert;
    }

    public void setLocationQualityAlert(Boolean locationQualityAlert) {
        this.locationQualityAlert = locationQualityAlert;
    }

    public Boolean getGpsAlert() {
        return gpsAlert;
    }

    public void setGpsAlert(Boolean gpsAlert) {
        this.gpsAlert = gpsAlert;
    }

    public Boolean getWifiAlert() {
        return wifiAlert;
    }

    public void setWifiAlert(Boolean wifiAlert) {
        this.wifiAlert = wifiAlert;
    }

    public Boolean getLocationServicesAlert() {
        return locationServicesAlert;
    }

    public void setLocationServicesAlert(Boolean locationServicesAlert) {
        this.locationServicesAlert = locationServicesAlert;
    }

    public void setPushnotificationAlert(Boolean pushnotificationAlert) {
        this.pushnotificationAlert = pushnotificationAlert;
    }

    /**
     * Names the Jackson property "pushnotification_alert" to match the field annotation, instead
     * of the name derived from the getter.
     */
    @JsonGetter("pushnotification_alert")
    public Boolean getPushNotificationAlert() {
        return pushnotificationAlert;
    }

    public String[] getCircles() {
        return circles;
    }

    /**
     * Exposes the creator field to Jackson under "creator" rather than "creatorId".
     */
    @JsonProperty("creator")
    public String getCreatorId() {
        return creator;
    }

    public void setCreatorId(String creator) {
        this.creator = creator;
    }

    public void setCircles(String[] circles) {
        this.circles = circles;
    }

    public Boolean getBackgroundAppRefreshAlert() {
        return backgroundAppRefreshAlert;
    }

    public void setBackgroundAppRefreshAlert(Boolean backgroundAppRefreshAlert) {
        this.backgroundAppRefreshAlert = backgroundAppRefreshAlert;
    }

    public void setConnectivityAlert(Boolean connectivityAlert) {
        this.connectivityAlert = connectivityAlert;
    }

    @JsonIgnore
    public Boolean getConnectivityAlert() {
        return connectivityAlert;
    }

    public void setCreated(java.util.Date created) {
        this.created = created;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public void setCarrier(String carrier) {
        this.carrier = carrier;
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

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setOS(String OS) {
        this.OS = OS;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public String getCarrier() {
        return carrier;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getOS() {
        return OS;
    }

    public java.util.Date getCreated() {
        return created;
    }

    /**
     * Lists, in a fixed order, the name of each flag that is non-null and true; null and false
     * flags are left out, so with none set the list is empty. The push flag is listed as
     * "push_notification_alert", unlike its JSON key.
     */
    @JsonIgnore
    public ArrayList<String> getAlertsForTracking() {
        ArrayList<String> list = new ArrayList<>();
        if (locationQualityAlert != null && locationQualityAlert) {
            list.add("location_quality_alert");
        }
        if (backgroundAppRefreshAlert != null && backgroundAppRefreshAlert) {
            list.add("background_app_refresh_alert");
        }
        if (pushnotificationAlert != null && pushnotificationAlert) {
            list.add("push_notification_alert");
        }
        if (gpsAlert != null && gpsAlert) {
            list.add("gps_alert");
        }
        if (wifiAlert != null && wifiAlert) {
            list.add("wifi_alert");
        }
        if (connectivityAlert != null && connectivityAlert) {
            list.add("connectivity_alert");
        }
        if (locationServicesAlert != null && locationServicesAlert) {
            list.add("location_services_alert");
        }
        return list;
    }
}
