/*
 * Holds one position record and converts it to and from org.json. encode writes only the non-null
 * fields under the server's short keys, encodeAll adds the created time, and decode overwrites
 * only the fields whose keys carry a non-null value. Jackson annotations map the same keys for
 * Jackson reading. Users and the zone are stored as id strings and resolved through the store
 * inherited from the base model, so getCompany and getZone return null until a store is set.
 * Instances order by measuring time, falling back to creation time.
 */
package net.zalmevex.android.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A position of a user: a check-in, an alert, a tracking or a zone action (the type tells which).
 * Users, the company and the zone are kept as ids and looked up in the store on demand.
 */
public class LocationModel extends ImageModelEmbedded implements Comparable<LocationModel> {

    /**
     * Protected so subclasses can set it; createCheckInModel sets EventModel.ModelType.CHECKIN,
     * and a null type means no type key is written.
     */
    protected String type;
    /**
     * Id of the user who made the record, sent and read under the key creator.
     */
    @JsonProperty("creator")
    private String creatorId;
    private String name;
    private String[] circles;
    /**
     * User ids only; getCompany turns them into users, and decode replaces them only when the key
     * holds an array.
     */
    @JsonProperty("company")
    private String[] company;
    /**
     * Read and written under the key long, and latitude under lat.
     */
    @JsonProperty("long")
    private Double longitude;
    @JsonProperty("lat")
    private Double latitude;
    /**
     * course and speed are floats here but travel through JSON as doubles and are narrowed back to
     * float on decode.
     */
    private Float course;
    private Float speed;
    /**
     * A whole number; decode rounds a fractional value, so 12.6 becomes 13.
     */
    private Integer accuracy;
    /**
     * measured and created travel as epoch milliseconds; compareTo and getMeasuredOrDate prefer
     * measured.
     */
    private Date measured;
    private Date created;
    private String address;
    @JsonProperty("address_medium")
    private String addressMedium;
    private String title;
    private String message;
    @JsonProperty("place_id")
    private String placeId;
    protected String wifi;
    /**
     * Zone id, resolved through the store on each getZone call.
     */
    @JsonProperty("zone")
    private String zoneId;
    private String[] tags;

    public LocationModel() {
    }

    public LocationModel(String type) {
        this.type = type;
    }

    /**
     * Leaves wifi null; type and every field not listed stay null too.
     */
    public LocationModel(String id, Double longitude, Double latitude, Float course, Float speed, Integer accuracy, Date measured) {
        this(id, longitude, latitude, course, speed, accuracy, measured, null);
    }

    public LocationModel(String id, Double longitude, Double latitude, Float course, Float speed, Integer accuracy, Date measured, String wifi) {
        this.id = id;
        this.longitude = longitude;
        this.latitude = latitude;
        this.course = course;
        this.speed = speed;
        this.accuracy = accuracy;
        this.measured = measured;
        this.wifi = wifi;
    }

    /**
     * Copies every field, the id and the store included. Arrays and dates are shared.
     */
    public LocationModel(LocationModel model) {
        // The store goes through setStore rather than a plain field copy, so the new model can
        // resolve company and zone from the same store as the source model.
        this.id = model.id;
        setStore(model.getStore());
        this.image = model.image;
        this.imageEncoded = model.imageEncoded;
        this.type = model.type;
        this.creatorId = model.creatorId;
        this.name = model.name;
        this.circles = model.circles;
        this.company = model.company;
        this.longitude = model.longitude;
        this.latitude = model.latitude;
        this.course = model.course;
        this.speed = model.speed;
        this.accuracy = model.accuracy;
        this.measured = model.measured;
        this.created = model.created;
        this.address = model.address;
        this.addressMedium = model.addressMedium;
        this.title = model.title;
        this.message = model.message;
        this.placeId = model.placeId;
        this.wifi = model.wifi;
        this.zoneId = model.zoneId;
        this.tags = model.tags;
    }

    /**
     * A check-in measured now. message is the user's annotation, title the place name.
     */
    public static LocationModel createCheckInModel(String creatorId, String name, Double longitude, Double latitude, Float course,
                                                   Float speed, Integer accuracy, String message, String title, String placeId,
                                                   String[] circles) {
        // The id stays null and measured is the device's current time; company, address, zoneId
        // and tags are left unset.
        LocationModel model = new LocationModel(null, longitude, latitude, course, speed, accuracy, new Date());
        model.type = EventModel.ModelType.CHECKIN;
        model.creatorId = creatorId;
        model.name = name;
        model.message = message;
        model.title = title;
        model.placeId = placeId;
        model.circles = circles;
        return model;
    }

    @Override
    public JSONObject encode() throws JSONException {
        // The base model's keys come first; each field below is added only when it is not null, so
        // an unset field is absent rather than JSON null.
        JSONObject json = super.encode();
        if (type != null) {
            json.put("type", type);
        }
        if (creatorId != null) {
            json.put("creator", creatorId);
        }
        if (name != null) {
            json.put("name", name);
        }
        if (circles != null) {
            // Arrays are wrapped as lists so that JSONArray gets one element per id.
            json.put("circles", new JSONArray(Arrays.asList(circles)));
        }
        if (company != null) {
            json.put("company", new JSONArray(Arrays.asList(company)));
        }
        if (longitude != null) {
            json.put("long", longitude);
        }
        if (latitude != null) {
            json.put("lat", latitude);
        }
        if (course != null) {
            // Widened to double, so 2.5f is written as 2.5.
            json.put("course", course.doubleValue());
        }
        if (speed != null) {
            json.put("speed", speed.doubleValue());
        }
        if (accuracy != null) {
            json.put("accuracy", accuracy);
        }
        if (measured != null) {
            // Epoch milliseconds, the form that decode reads back with optLong.
            json.put("measured", measured.getTime());
        }
        if (address != null) {
            json.put("address", address);
        }
        if (addressMedium != null) {
            json.put("address_medium", addressMedium);
        }
        if (title != null) {
            json.put("title", title);
        }
        if (message != null) {
            json.put("message", message);
        }
        if (placeId != null) {
            json.put("place_id", placeId);
        }
        if (wifi != null) {
            json.put("wifi", wifi);
        }
        if (zoneId != null) {
            json.put("zone", zoneId);
        }
        if (tags != null) {
            json.put("tags", new JSONArray(Arrays.asList(tags)));
        }
        return json;
    }

    @Override
    public JSONObject encodeAll() throws JSONException {
        JSONObject json = super.encodeAll();
        // The created time is written only here, as epoch milliseconds.
        if (created != null) {
            json.put("created", created.getTime());
        }
        return json;
    }

    @Override
    public void decode(JSONObject json) throws JSONException {
        // The base model decodes its own keys first.
        super.decode(json);
        // A key that is absent or null keeps the current value.
        if (!json.isNull("type")) {
            // optString falls back to null only for a missing key, which the check above already
            // rules out; a number or boolean is stored as its text.
            type = json.optString("type", null);
        }
        if (!json.isNull("creator")) {
            creatorId = json.optString("creator", null);
        }
        if (!json.isNull("name")) {
            name = json.optString("name", null);
        }
        // optJSONArray gives null for a missing key, JSON null or a non-array value, and strings
        // then keeps the current array; an empty array replaces it with one of length zero.
        circles = strings(json.optJSONArray("circles"), circles);
        company = strings(json.optJSONArray("company"), company);
        tags = strings(json.optJSONArray("tags"), tags);
        if (!json.isNull("long")) {
            // A value that optDouble cannot read as a number yields NaN, which number turns into
            // null, so {"long":"x"} clears longitude instead of keeping it.
            longitude = number(json.optDouble("long"));
        }
        if (!json.isNull("lat")) {
            latitude = number(json.optDouble("lat"));
        }
        if (!json.isNull("course")) {
            Double value = number(json.optDouble("course"));
            course = value == null ? null : value.floatValue();
        }
        if (!json.isNull("speed")) {
            Double value = number(json.optDouble("speed"));
            speed = value == null ? null : value.floatValue();
        }
        if (!json.isNull("accuracy")) {
            Double value = number(json.optDouble("accuracy"));
            // Rounded, then cast from long to int, so 12.4 gives 12.
            accuracy = value == null ? null : (int) Math.round(value);
        }
        if (!json.isNull("measured")) {
            // A non-numeric value makes optLong return 0, so measured becomes the epoch rather
            // than staying unchanged; created below behaves the same way.
            measured = new Date(json.optLong("measured"));
        }
        if (!json.isNull("created")) {
            created = new Date(json.optLong("created"));
        }
        if (!json.isNull("address")) {
            address = json.optString("address", null);
        }
        if (!json.isNull("address_medium")) {
            addressMedium = json.optString("address_medium", null);
        }
        if (!json.isNull("title")) {
            title = json.optString("title", null);
        }
        if (!json.isNull("message")) {
            message = json.optString("message", null);
        }
        if (!json.isNull("place_id")) {
            placeId = json.optString("place_id", null);
        }
        if (!json.isNull("wifi")) {
            wifi = json.optString("wifi", null);
        }
        if (!json.isNull("zone")) {
            zoneId = json.optString("zone", null);
        }
    }

    /**
     * Orders by measuring time (or creation time); a location without either comes first.
     */
    @Override
    public int compareTo(LocationModel other) {
        // Both sides fall back to created, so one record's measured time may be compared with
        // another's created time.
        Date date = getMeasuredOrDate();
        Date otherDate = other.getMeasuredOrDate();
        if (date == null || otherDate == null) {
            // Trace: this null and other set gives -1, so this comes first; both null give 0; only
            // other null gives 1.
            return date == null ? (otherDate == null ? 0 : -1) : 1;
        }
        return date.compareTo(otherDate);
    }

    /** NaN (missing or not a number) reads as null. */
    private static Double number(double value) {
        return Double.isNaN(value) ? null : value;
    }

    /** The array as strings, or current when there is no array. */
    private static String[] strings(JSONArray array, String[] current) throws JSONException {
        if (array == null) {
            return current;
        }
        // A new array each time, so an array handed out earlier by a getter is not modified.
        String[] result = new String[array.length()];
        for (int i = 0; i < array.length(); i++) {
            result[i] = array.getString(i);
        }
        return result;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCreatorId() {
        return creatorId;
    }

    public void setCreatorId(String creatorId) {
        this.creatorId = creatorId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns the model's own array, not a copy, so writes to it change this model; getTags does
     * the same.
     */
    public String[] getCircles() {
        return circles;
    }

    public void setCircles(String[] circles) {
        this.circles = circles;
    }

    /**
     * The members checked in together, as found in the store; null without company ids or store.
     */
    @JsonIgnore
    public ArrayList<UserModel> getCompany() {
        // Each call builds a new list, and ids for which the store returns no user are skipped, so
        // three ids with one unknown give two users.
        if (company == null || getStore() == null) {
            return null;
        }
        ArrayList<UserModel> users = new ArrayList<>();
        for (String userId : company) {
            UserModel user = getStore().getModel(userId, UserModel.class);
            if (user != null) {
                users.add(user);
            }
        }
        return users;
    }

    public void setCompany(String[] company) {
        this.company = company;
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

    /** Both coordinates set and numbers. */
    public boolean hasCoordinates() {
        // NaN is checked because the setters and constructors accept any Double; a latitude of NaN
        // makes this false.
        return latitude != null && !latitude.isNaN() && longitude != null && !longitude.isNaN();
    }

    public Float getCourse() {
        return course;
    }

    public Float getSpeed() {
        return speed;
    }

    public Integer getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(Integer accuracy) {
        this.accuracy = accuracy;
    }

    public Date getMeasured() {
        return measured;
    }

    /**
     * The measuring time, or the server's creation time when there is none.
     */
    @JsonIgnore
    public Date getMeasuredOrDate() {
        // measured wins when both are set.
        return measured != null ? measured : created;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAddressMedium() {
        return addressMedium;
    }

    public void setAddressMedium(String addressMedium) {
        this.addressMedium = addressMedium;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public String getWifi() {
        return wifi;
    }

    public void setWifi(String wifi) {
        this.wifi = wifi;
    }

    public String getZoneId() {
        return zoneId;
    }

    public void setZoneId(String zoneId) {
        this.zoneId = zoneId;
    }

    /**
     * The zone from the store; null without a zone id or store.
     */
    @JsonIgnore
    public ZoneModel getZone() {
        // Looked up on every call; nothing is cached on the model.
        if (zoneId == null || getStore() == null) {
            return null;
        }
        return getStore().getModel(zoneId, ZoneModel.class);
    }

    public String[] getTags() {
        return tags;
    }

    public void setTags(String[] tags) {
        this.tags = tags;
    }
}
