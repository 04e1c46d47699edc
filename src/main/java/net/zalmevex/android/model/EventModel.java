/*
 * Models one event tied to a circle id and maps it to and from a compact JSON object with short
 * keys. decode reads the event's own fields first, then uses the "mt" model type string to pick
 * which model class decodes the nested "m" object, and hands the event's store to that model
 * before it decodes. encode writes c, p, t, mt, d, mc and m, while encodeAll adds uploading state,
 * index, hidden flag and deleted invitations on top. The numeric type is kept raw and mapped to
 * the Type enum on each getType call, so an id the enum lacks is still written back unchanged.
 */
package net.zalmevex.android.model;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventModel extends BaseModel implements Comparable<EventModel>, Circleable {
    private String circleId;
    private String publisherId;
    private UserModel user;
    /**
     * Raw type id as received; an Integer so that null means never set, and getType maps it lazily
     * so ids missing from the enum are kept for encode.
     */
    private Integer type;
    private String modelType;
    private BaseModel associatedModel;
    private String uploadingState;
    /**
     * The nested "m" object exactly as decoded; encode writes this back rather than re-encoding
     * associatedModel.
     */
    private JSONObject associatedModelEncoded;
    private Date date;
    private int index;
    private JSONObject changes;
    private String[] deletedInvitations;
    private Boolean hidden;
    private boolean read;

    public EventModel() {
    }

    /**
     * The flag becomes the read state; the other two constructors leave read false.
     */
    public EventModel(boolean unknown) {
        this.read = unknown;
    }

    /**
     * Copies the scalar fields and shares the same changes object and associated model instance;
     * read, user, deleted invitations and the encoded nested object keep their defaults, so encode
     * on the copy writes no "m" key.
     */
    public EventModel(EventModel eventModel) {
        super();
        this.id = eventModel.id;
        this.circleId = eventModel.circleId;
        this.index = eventModel.index;
        this.type = eventModel.type;
        this.date = eventModel.date;
        this.changes = eventModel.changes;
        this.associatedModel = eventModel.associatedModel;
        this.publisherId = eventModel.publisherId;
        this.modelType = eventModel.modelType;
        this.uploadingState = eventModel.uploadingState;
        this.hidden = eventModel.hidden;
    }

    /**
     * String values of the "mt" key; decode switches on them to choose the nested model class, and
     * getAssociatedModel switches on them to choose the store lookup.
     */
    public static class ModelType {
        public static final String MESSAGE = "message";
        public static final String ALERT = "alert";
        public static final String CHECKIN = "checkin";
        public static final String ZONEACTION = "zoneaction";
        public static final String REQUEST = "request";
        public static final String USER = "user";
        public static final String CIRCLE = "circle";
        public static final String ZONE = "zone";
        public static final String NOTICE = "notice";
        public static final String INVITATION = "invitation";
    }

    /**
     * Event types keyed by the numeric id in the "t" key; ids 15 to 17 have no constant and map to
     * UNKNOWN like any other unlisted id.
     */
    public enum Type {
        CIRCLE_JOINED(0, "Group joined"),
        CIRCLE_LEFT(1, "Group left"),
        CIRCLE_UPDATED(2, "Group updated"),

        INVITATION_CREATED(3, "Invitation created"),
        INVITATION_UPDATED(4, "Invitation updated"),

        USER_UPDATED(5, "User updated"),
        USER_DELETED(6, "User deleted"),

        MESSAGE_CREATED(7, "Message created"),

        CHECKIN_CREATED(8, "Checkin created"),

        ALERT_CREATED(9, "Alert created"),

        ZONEACTION_CREATED(10, "Zoneaction created"),

        REQUEST_CREATED(11, "Request created"),

        ZONE_CREATED(12, "Place created"),
        ZONE_UPDATED(13, "Place updated"),
        ZONE_DELETED(14, "Place deleted"),

        INVITATION_INCOMING(18, "Invitation incoming"),

        AUTO_LOGOUT(19, "Autologout"),

        NOTICE(20, "Notice"),

        INVITATION_DELETED(21, "Invitation deleted"),
        INVITATION_REJECTED(22,"Invitation rejected"),

        UNKNOWN(-1, "Unknown type");

        public final int id;
        public final String extId;

        Type(int id, String extId) {
            this.id = id;
            this.extId = extId;
        }

        /**
         * Linear scan over values() where the first match wins and a miss falls back to UNKNOWN,
         * so from(16) and from(-1) both return UNKNOWN and the result is never null.
         */
        public static Type from(int id) {
            final Type[] values = values();
            Type type = null;

            for (Type t : values) {
                if (t.id == id) {
                    type = t;

                    break;
                }
            }

            if (type == null) {
                type = UNKNOWN;
            }

            return type;
        }

        /**
         * Maps element by element in the same order; an empty array gives an empty array.
         */
        public static Type[] from(int[] ids) {
            final Type[] types = new Type[ids.length];

            for (int i = 0; i < ids.length; i++) {
                types[i] = from(ids[i]);
            }

            return types;
        }

        /**
         * Null maps to -1, the same id UNKNOWN carries, so the result alone can't tell the two
         * apart.
         */
        public static int nullableId(Type type) {
            return (type == null) ? -1 : type.id;
        }

        /**
         * Joins ids with commas and no spaces: CIRCLE_JOINED and ZONE_DELETED give "0,14", and no
         * types at all gives an empty string.
         */
        public static String joinIds(Type... types) {
            int[] ids = new int[types.length];

            for (int i = 0; i < types.length; i++) {
                ids[i] = types[i].id;
            }

            int len = ids.length;

            if (len <= 0) {
                return "";
            }

            // Sixteen chars per id is only an initial size; the builder grows if needed.
            StringBuilder sb = new StringBuilder(len * 16);

            for (int i = 0; i < len; i++) {
                if (i > 0) {
                    sb.append(',');
                }

                sb.append(ids[i]);
            }

            return sb.toString();
        }
    }

    @Override
    public String toString() {
        return "EventModel{" +
                "circleId='" + circleId + '\'' +
                ", read=" + read +
                ", publisherId='" + publisherId + '\'' +
                ", type=" + type +
                '}';
    }

    @Override
    public JSONObject encode() throws JSONException {
        JSONObject json = super.encode();

        if (this.circleId != null) {
            json.put("c", circleId);
        }

        if (this.publisherId != null) {
            json.put("p", publisherId);
        }

        if (this.type != null) {
            // The raw Integer is written, not the enum, so an id unknown to Type goes out
            // unchanged.
            json.put("t", type);
        }

        if (this.modelType != null) {
            json.put("mt", modelType);
        }

        if (this.date != null) {
            // Dates travel as epoch milliseconds.
            json.put("d", date.getTime());
        }

        if (this.changes != null) {
            json.put("mc", changes);
        }

        if (this.associatedModelEncoded != null) {
            json.put("m", associatedModelEncoded);
        }

        return json;
    }

    @Override
    public JSONObject encodeAll() throws JSONException {
        JSONObject json = super.encodeAll();

        if (uploadingState != null) {
            json.put("uploading_state", uploadingState);
        }

        // Written even when zero, unlike the nullable fields around it.
        json.put("i", index);

        if (hidden != null) {
            json.put("h", hidden);
        }

        if(deletedInvitations != null) {
            json.put("di", new JSONArray(Arrays.asList(deletedInvitations)));
        }

        return json;
    }

    @Override
    public void decode(JSONObject json) throws JSONException {
        super.decode(json);

        // Each isNull guard leaves the current value in place when the key is missing or JSON
        // null, so decoding a partial object merges into this instance.
        if (!json.isNull("uploading_state")) {
            uploadingState = json.optString("uploading_state", null);
        }

        if (!json.isNull("p")) {
            publisherId = json.optString("p", null);
        }

        if (!json.isNull("c")) {
            circleId = json.optString("c", null);
        }

        if (!json.isNull("i")) {
            index = json.optInt("i");
        }

        if (!json.isNull("t")) {
            // A value that is not a number becomes -1, which getType reports as UNKNOWN.
            type = json.optInt("t", -1);
        }

        if (!json.isNull("mt")) {
            this.modelType = json.optString("mt", null);
        }

        if (!json.isNull("mc")) {
            changes = json.optJSONObject("mc");
        }

        if (!json.isNull("h")) {
            hidden = json.optBoolean("h");
        }

        // An absent array keeps the previous list; a present one replaces it completely.
        final JSONArray di = json.optJSONArray("di");

        if (di != null) {
            this.deletedInvitations = new String[di.length()];

            for (int i = 0; i < di.length(); i++) {
                this.deletedInvitations[i] = di.getString(i);
            }
        }

        // Unlike the guarded fields, a missing "d" resets date: optLong gives 0 and 0 is read as
        // no date, so an event stamped exactly at epoch 0 also decodes with a null date.
        final long dateTime = json.optLong("d");

        if (dateTime == 0) {
            date = null;
        } else {
            date = new Date(dateTime);
        }

        // Overwritten on every decode, so a missing "m" clears the encoded form but leaves any
        // earlier associatedModel in place.
        associatedModelEncoded = json.optJSONObject("m");

        if (associatedModelEncoded != null) {
            // Relies on "mt" having been read above; with no model type the nested object is kept
            // only in encoded form.
            if (this.modelType != null) {
                BaseModel model = null;

                switch (this.modelType) {
                    case ModelType.MESSAGE:
                        model = new MessageModel();

                        break;

                    case ModelType.ALERT:
                        model = new LocationModel(ModelType.ALERT);

                        break;

                    case ModelType.CHECKIN:
                        model = new LocationModel(ModelType.CHECKIN);

                        break;

                    case ModelType.ZONEACTION:
                        model = new ZoneactionModel();

                        break;

                    case ModelType.REQUEST:
                        model = new RequestModel();

                        break;

                    case ModelType.USER:
                        model = new UserModel();

                        break;

                    case ModelType.CIRCLE:
                        model = new CircleModel();

                        break;

                    case ModelType.ZONE:
                        model = new ZoneModel();

                        break;

                    case ModelType.NOTICE:
                        model = new NoticeModel();

                        break;

                    case ModelType.INVITATION:
                        model = new InvitationModel();

                        break;
                }


                // A model type not listed in the switch leaves model null, which clears any
                // previously decoded associated model.
                this.associatedModel = model;

                if (associatedModel != null) {
                    // The store is set before decode so the nested model already has it while it
                    // decodes.
                    if(this.getStore() != null) {
                        associatedModel.setStore(this.getStore());
                    }
                    associatedModel.decode(associatedModelEncoded);
                }
            }
        }
    }

    public String getPublisherId() {
        return publisherId;
    }

    public void setPublisherId(String publisherId) {
        this.publisherId = publisherId;
    }

    /**
     * Resolves the publisher id through the store; null when there is no store or no publisher id.
     */
    public UserModel getPublisher() {
        if (getStore() != null && getPublisherId() != null) {
            return getStore().getModel(getPublisherId(), UserModel.class);
        }
        return null;
    }

    public UserModel getUser() {
        return user;
    }

    public void setUser(UserModel user) {
        this.user = user;
    }

    public String getAssociatedModelType() {
        return modelType;
    }

    public BaseModel getAssociatedModel() {
        // Only location models with a store attached go through the store lookup; every other case
        // returns the decoded instance.
        if (getStore() != null && associatedModel instanceof LocationModel) {

            LocationModel locationFromStore = null;
            // ALERT and CHECKIN look up a LocationModel by the nested id and ZONEACTION a
            // ZoneactionModel; any other model type leaves locationFromStore null.
            switch (modelType) {
                case ModelType.ALERT: // fallthrough
                case ModelType.CHECKIN:
                    locationFromStore = getStore().getModel(associatedModel.getId(), LocationModel.class);
                    break;
                case ModelType.ZONEACTION:
                    locationFromStore = getStore().getModel(associatedModel.getId(), ZoneactionModel.class);
                    break;


            }
            // The store copy wins only when at least one address field is non-empty: an empty
            // address with a medium address set still returns the store copy, while both empty
            // falls back to the decoded model.
            if (locationFromStore != null && !(TextUtils.isEmpty(locationFromStore.getAddress()) && TextUtils.isEmpty(locationFromStore.getAddressMedium()))) {
                return locationFromStore;
            }

        }
        return associatedModel;
    }

    public boolean isHidden() {
        // An unset hidden flag counts as not hidden.
        return hidden != null && hidden;
    }

    public void setHidden(Boolean hidden) {
        this.hidden = hidden;
    }

    /**
     * Null only while no type has been set; any other id goes through Type.from, so unknown ids
     * give UNKNOWN.
     */
    public Type getType() {
        return (type == null)
                ? null
                : Type.from(type);
    }

    public boolean isOfType(Type type) {
        // Identity comparison suffices for enum constants; isOfType(null) is true exactly when no
        // type is set.
        return type == getType();
    }

    public void setType(int type) {
        this.type = type;
    }

    public Date getDatetime() {
        return date;
    }

    public void setDatetime(Date datetime) {
        this.date = datetime;
    }

    public String getUploadingState() {
        return uploadingState;
    }

    public void setUploadingState(String uploadingState) {
        this.uploadingState = uploadingState;
    }

    public int getIndex() {
        return index;
    }

    @Override
    public void setStore(StoreInterface store) {
        // Pushes the store down to the associated model so its own lookups use the same store.
        super.setStore(store);
        if (associatedModel != null) {
            associatedModel.setStore(store);
        }
    }

    public JSONObject getChanges() {
        return changes;
    }

    @Override
    public String getCircleId() {
        return circleId;
    }

    public boolean isRead() {
        return read;
    }

    @Override
    public int compareTo(EventModel eventModel) {
        // Orders by date when both have one, else by id when both have one, otherwise -99 if this
        // date is null and 99 if not; for example this with a date against an event with no date
        // and a missing id gives 99, and two events with neither dates nor ids give -99 in both
        // directions.
        if (date != null && eventModel.getDatetime() != null) {
            return date.compareTo(eventModel.getDatetime());
        } else if (id != null && eventModel.getId() != null) {
            return id.compareTo(eventModel.getId());
        } else {
            return date == null ? -99 : 99;
        }
    }

    public List<String> getDeletedInvitations() {
        // A null array yields a new empty ArrayList; otherwise a fixed-size view backed by the
        // array, so add throws and set writes through to the stored array.
        return deletedInvitations == null ? new ArrayList<String>() : Arrays.asList(deletedInvitations);
    }
}
