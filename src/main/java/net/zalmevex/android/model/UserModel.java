/*
 * Holds one user's profile, circle memberships and per-circle tracking modes, and converts them to
 * and from org.json objects, while Jackson annotations serve a second mapping path. decode fills
 * the fields from a server object, and encode and encodeAll write them back, with encodeAll adding
 * fields that encode leaves out. The tracking map and the circles array are shared state read by
 * the query methods: tracking maps a circle id to a mode string, and getTrackingMode and
 * getFullyQualifiedTracking treat a circle with no entry as DEFAULT_USER_TRACKING_MODE.
 * TrackingMode turns a stored mode string into a constant that carries display resources.
 */
package net.zalmevex.android.model;

import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.zalmevex.android.beta.R;
import net.zalmevex.android.model.serialization.StringMapDeserializer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserModel extends BaseModel implements Comparable<UserModel> {

    public static final String USER_TRACKING_MODE_ANYTIME = "anytime";
    public static final String USER_TRACKING_MODE_NEVER = "never";
    public static final String USER_TRACKING_MODE_PLACES = "places";


    /**
     * These are the three mode strings that TrackingMode.fromString accepts.
     */
    public static final String[] DEFAULT_AVAILABLE_TRACKING_MODES = {
            USER_TRACKING_MODE_ANYTIME,
            USER_TRACKING_MODE_NEVER,
            USER_TRACKING_MODE_PLACES
    };

    public static final String DEFAULT_USER_TRACKING_MODE = USER_TRACKING_MODE_ANYTIME;
    private String phone;

    private String email;

    private String name;

    /**
     * Filled from "model_version"; decode stores -1 when the key is absent.
     */
    private int version;

    /**
     * Jackson leaves circles out of its output when the array is null or has no elements.
     */
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    private String[] circles;

    private String avatar;

    /**
     * Boxed so encode can skip it while unset; decode always sets it and the on flag below, since
     * optBoolean yields false for a missing key.
     */
    private Boolean alert;

    private Boolean on;

    /**
     * WRITE_ONLY lets Jackson read version_alert from input but never write it; encodeAll writes
     * it for the org.json path.
     */
    @JsonProperty(value = "version_alert", access = JsonProperty.Access.WRITE_ONLY)
    private boolean versionAlert = false;

    @JsonDeserialize(using = StringMapDeserializer.class)
    private HashMap<String, String> tracking;

    public UserModel() {
    }

    public UserModel(String phone, String email, String name, boolean alert) {
        this.phone = phone;
        this.email = email;
        this.name = name;
        this.alert = alert;
        // Only this constructor creates the tracking map; the no-argument one leaves it null until
        // decode or setTracking runs, and changeTrackingModes needs it non-null.
        this.tracking = new HashMap<>();
    }

    @Override
    public JSONObject encode() throws JSONException {
        JSONObject obj = super.encode();
        encode(obj);
        return obj;
    }

    /**
     * Writes only non-null fields, so a field never set is absent rather than JSON null; tracking
     * becomes a nested object keyed by circle id, e.g. {"tracking":{"c1":"never"}}.
     */
    public JSONObject encode(JSONObject obj) throws JSONException {
        if (email != null) {
            obj.put("email", email);
        }
        if (name != null) {
            obj.put("name", name);
        }
        if (alert != null) {
            obj.put("alert", alert);
        }
        if (avatar != null) {
            obj.put("avatar", avatar);
        }
        if (tracking != null) {
            JSONObject trackingObject = new JSONObject();
            for (Map.Entry<String, String> entry : tracking.entrySet()) {
                trackingObject.put(entry.getKey(), entry.getValue());
            }
            obj.put("tracking", trackingObject);
        }
        return obj;
    }

    @Override
    public JSONObject encodeAll() throws JSONException {
        // encode in this class does not write phone, on, circles or version_alert; they are added
        // here to whatever the base class writes.
        JSONObject obj = super.encodeAll();
        obj.put("model_version", version);
        if (phone != null) {
            obj.put("phone", phone);
        }
        if (on != null) {
            obj.put("on", on);
        }
        if (circles != null) {
            obj.put("circles", new JSONArray(Arrays.asList(circles)));
        }
        obj.put("version_alert", versionAlert);
        obj.put("model_version", version);
        return obj;
    }

    @Override
    public void decode(JSONObject obj) throws JSONException {
        super.decode(obj);
        version = obj.optInt("model_version", -1);
        // isNull is true both for a missing key and for JSON null, so each of these string fields
        // keeps its previous value unless the object carries a real value.
        if(!obj.isNull("phone")) {
            phone = obj.optString("phone", null);
        }
        if (!obj.isNull("email")) {
            email = obj.optString("email", null);
        }
        if (!obj.isNull("name")) {
            name = obj.optString("name", null);
        }
        if(!obj.isNull("avatar")) {
            avatar = obj.optString("avatar", null);
        }
        // optBoolean gives false when the key is absent, so after decode alert and on are never
        // null, which compareTo relies on for alert.
        alert = obj.optBoolean("alert");
        on = obj.optBoolean("on");
        versionAlert = obj.optBoolean("version_alert");

        JSONObject trackingObject = obj.optJSONObject("tracking");
        // The map is rebuilt on every decode, so entries from an earlier decode or setTracking are
        // dropped even when the object has no tracking key.
        tracking = new HashMap<>();
        if (trackingObject != null) {
            Iterator keysIterator = trackingObject.keys();
            while (keysIterator.hasNext()) {
                String key = (String) keysIterator.next();
                if (trackingObject.has(key)) {
                    String value = trackingObject.getString(key);
                    tracking.put(key, value);
                }
            }
        }

        // Unlike tracking, circles is replaced only when the object carries a circles array;
        // otherwise the previous array stays.
        JSONArray circleIds = obj.optJSONArray("circles");
        if (circleIds != null) {
            circles = new String[circleIds.length()];
            for (int i = 0; i < circleIds.length(); i++) {
                circles[i] = circleIds.getString(i);
            }
        }
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public Boolean getAlert() {
        return alert;
    }

    public void setAlert(boolean alert) {
        this.alert = alert;
    }

    @JsonGetter("avatar")
    public String getAvatarId() {
        return avatar;
    }

    @JsonSetter("avatar")
    public void setAvatarId(String avatarId) {
        this.avatar = avatarId;
    }

    @JsonGetter("on")
    public Boolean isLoggedIn() {
        return on;
    }

    @JsonSetter("on")
    public void setLoggedIn(boolean isLoggedIn) {
        on = isLoggedIn;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return circleId -> one of 'USER_TRACKING_MODE_ANYTIME', 'USER_TRACKING_MODE_NEVER', 'USER_TRACKING_MODE_PLACES'
     */
    public Map<String, String> getTracking() {
        return tracking;
    }

    /**
     * @param tracking circleId -> one of 'USER_TRACKING_MODE_ANYTIME', 'USER_TRACKING_MODE_NEVER', 'USER_TRACKING_MODE_PLACES'
     */
    public void setTracking(Map<String, String> tracking) {
        // Copies the caller's map, so later changes to the argument don't reach this user; a null
        // argument throws NullPointerException from the HashMap copy constructor.
        this.tracking = new HashMap<>(tracking);
    }

    /**
     * @param tracking circleId -> one of 'USER_TRACKING_MODE_ANYTIME', 'USER_TRACKING_MODE_NEVER', 'USER_TRACKING_MODE_PLACES'
     */
    public void changeTrackingModes(Map<String, String> tracking) {
        // Merges into the existing map, overwriting modes for circle ids already present and
        // keeping all others; tracking must already be non-null.
        this.tracking.putAll(tracking);
    }

    /**
     * Never returns null: a missing array becomes a new empty array, while a set array is returned
     * itself, so writing into it changes this user.
     */
    public String[] getCircles() {
        if (circles == null) {
            return new String[0];
        }
        return circles;
    }

    public void setCircles(String[] circles) {
        this.circles = circles;
    }

    public boolean hasCircles() {
        return circles != null && circles.length > 0;
    }

    public boolean isInCircle(String circleId) {
        // A null or empty id never matches, even if circles holds an empty string.
        if (circles == null || circles.length == 0 || TextUtils.isEmpty(circleId)) {
            return false;
        }
        for (String id : circles) {
            if (TextUtils.equals(id, circleId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * @param circleId id of a user's circle
     * @return a tracking mode as a String
     */
    public String getTrackingMode(String circleId) {
        // A circle with no entry gets the default anytime mode; an entry whose value is null
        // returns null.
        if (tracking != null && tracking.containsKey(circleId)) {
            return tracking.get(circleId);
        } else {
            return DEFAULT_USER_TRACKING_MODE;
        }
    }

    public TrackingMode getTrackingMode(CircleModel circleModel) {
        // fromString throws IllegalArgumentException when the stored string is not one of the
        // three mode values, including null.
        return TrackingMode.fromString(getTrackingMode(circleModel.getId()));
    }

    @JsonIgnore
    public boolean isInNeverMode() {
        // True only when the map size equals the circle count, every circle has an entry, and no
        // entry is places or anytime. E.g. circles [a,b] with {a:never,b:never} gives true, while
        // {a:never} fails the size check and gives false. With no circles and an empty map the
        // loop never runs and the result is true.
        if (tracking != null && circles != null && tracking.size() == circles.length) {
            for (String circleIds : circles) {
                if (!tracking.containsKey(circleIds)) {
                    return false;
                }
                if (TextUtils.equals(tracking.get(circleIds), USER_TRACKING_MODE_PLACES)) {
                    return false;
                }
                if (TextUtils.equals(tracking.get(circleIds), USER_TRACKING_MODE_ANYTIME)) {
                    return false;
                }
            }
        } else {
            return false;
        }
        return true;
    }

    @JsonIgnore
    public String[] getTrackableCircles() {
        String[] filteredCircles;

        if (tracking != null && circles != null) {
            // Copied into a mutable list because the Arrays.asList view is fixed-size and its
            // remove throws UnsupportedOperationException. Circles without an entry stay, matching
            // the anytime default. Example: circles [a,b,c] with tracking {b:never, x:never} gives
            // [a,c].
            List<String> newCircles = new ArrayList<>(Arrays.asList(circles));
            // filter by removing 'never' mode
            for (Map.Entry<String, String> entry : tracking.entrySet()) {
                if (USER_TRACKING_MODE_NEVER.equals(entry.getValue())) {
                    // List.remove drops only the first matching id, and an id the user is not in
                    // is a no-op.
                    newCircles.remove(entry.getKey());
                }
            }
            filteredCircles = newCircles.toArray(new String[newCircles.size()]);
        } else {
            filteredCircles = new String[0];
        }

        return filteredCircles;
    }

    public String[] getCirclesForTrackingMode(String trackingMode) {
        String[] filteredCircles;

        if (tracking != null && circles != null) {
            List<String> l = Arrays.asList(circles);
            List<String> newCircles;
            // Anytime is the default, so circles without an entry are kept in this branch; any
            // other mode needs an explicit matching entry. Example: circles [a,b,c] with tracking
            // {a:places,b:never} gives [c] for anytime and [a] for places.
            if (USER_TRACKING_MODE_ANYTIME.equals(trackingMode)) {
                // remove circles in the other tracking modes
                newCircles = new ArrayList<>(Arrays.asList(circles));
                for (Map.Entry<String, String> entry : tracking.entrySet()) {
                    if (!USER_TRACKING_MODE_ANYTIME.equals(entry.getValue())) {
                        newCircles.remove(entry.getKey());
                    }
                }
            } else {
                // add circles with correct tracking mode
                newCircles = new ArrayList<>();
                // Results follow the map's iteration order, not the order of circles, and entries
                // for circles the user is not in are skipped by the contains check.
                for (Map.Entry<String, String> entry : tracking.entrySet()) {
                    if (TextUtils.equals(entry.getValue(), trackingMode) && l.contains(entry.getKey())) {
                        newCircles.add(entry.getKey());
                    }
                }
            }
            filteredCircles = newCircles.toArray(new String[newCircles.size()]);
        } else {
            filteredCircles = new String[0];
        }

        return filteredCircles;
    }

    @JsonIgnore
    public Map<String, String> getFullyQualifiedTracking() {
        // Produces one entry per circle, filling gaps with the default mode and dropping tracking
        // entries for circles the user is not in; if tracking or circles is null the result is
        // empty.
        Map<String, String> fullTracking = new HashMap<>();
        if (tracking != null && circles != null) {
            for (String circleId : circles) {
                if (tracking.containsKey(circleId)) {
                    fullTracking.put(circleId, tracking.get(circleId));
                } else {
                    fullTracking.put(circleId, UserModel.DEFAULT_USER_TRACKING_MODE);
                }
            }
        }
        return fullTracking;
    }

    /**
     * Jackson reads model_version through setVersion but does not write it, since this getter is
     * ignored.
     */
    @JsonIgnore
    public int getVersion() {
        return version;
    }

    @JsonProperty("model_version")
    public void setVersion(int version) {
        this.version = version;
    }

    /**
     * Skips ids already present and otherwise appends at the end. Example: [a,b] plus c gives
     * [a,b,c], plus a leaves [a,b] unchanged, and on a null array c gives [c].
     */
    public void addCircle(String circleId) {
        if (circles != null) {
            for (String circle : circles) {
                if (TextUtils.equals(circle, circleId)) {
                    return;
                }
            }
            String[] biggerCircleIdArray = new String[circles.length + 1];
            System.arraycopy(circles, 0, biggerCircleIdArray, 0, circles.length);
            biggerCircleIdArray[biggerCircleIdArray.length - 1] = circleId;
            circles = biggerCircleIdArray;
        } else {
            circles = new String[] {circleId};
        }
    }

    public void removeCircle(String circleId) {
        // circles must be non-null, since Arrays.asList on a null array throws
        // NullPointerException. Only the first occurrence is removed, and the field gets a new
        // array even when the id was absent.
        List<String> circleList = new ArrayList<>(Arrays.asList(circles));
        circleList.remove(circleId);
        circles = circleList.toArray(new String[circleList.size()]);
    }

    @Override
    public int compareTo(UserModel another) {
        // Users with an alert sort first, then logged-in users; any other pair compares as equal.
        // The alert getter is unboxed here, so alert must be set on both users, which decode
        // always does. A null logged-in flag counts as not logged in.
        if (getAlert() && !another.getAlert()) {
            return -1;
        } else if (!getAlert() && another.getAlert()) {
            return 1;
        } else if (Boolean.TRUE.equals(isLoggedIn()) && !Boolean.TRUE.equals(another.isLoggedIn())) {
            return -1;
        } else if (Boolean.TRUE.equals(another.isLoggedIn()) && !Boolean.TRUE.equals(isLoggedIn())) {
            return 1;
        }
        return 0;
    }

    public boolean isVersionAlert() {
        return versionAlert;
    }

    public enum TrackingMode {
        /**
         * Each constant supplies its own drawable and string resource ids for display.
         */
        ANYTIME(USER_TRACKING_MODE_ANYTIME) {
            @Override
            public final int getSmallImage() {
                return R.drawable.mode_anytime_small;
            }

            @Override
            public final int getString() {
                return R.string.tracking_mode_anytime_title;
            }
        },
        PLACES(USER_TRACKING_MODE_PLACES) {
            @Override
            public final int getSmallImage() {
                return R.drawable.mode_places_small;
            }

            @Override
            public final int getString() {
                return R.string.tracking_mode_places_title;
            }
        },
        NEVER(USER_TRACKING_MODE_NEVER) {
            @Override
            public final int getSmallImage() {
                return R.drawable.mode_never_small;
            }

            @Override
            public final int getString() {
                return R.string.tracking_mode_never_title;
            }
        };

        final String value;

        TrackingMode(String value) {
            this.value = value;
        }

        public abstract int getSmallImage();

        public abstract int getString();

        /**
         * Returns the wire string rather than the constant name, so String.valueOf(PLACES) gives
         * "places".
         */
        @Override
        public String toString() {
            return value;
        }

        /**
         * Matches the wire string exactly and case-sensitively; anything else, including null,
         * throws IllegalArgumentException.
         */
        public static TrackingMode fromString(String value) {
            for (TrackingMode trackingMode : values()) {
                if (trackingMode.value.equals(value)) {
                    return trackingMode;
                }
            }
            throw new IllegalArgumentException("unknown value for TrackingMode: " + value);
        }
    }
}
