package net.zalmevex.android.util.common;

import net.zalmevex.android.logging.Logger;
import net.zalmevex.android.model.ConsistencyModel;
import net.zalmevex.android.model.EventModel;
import net.zalmevex.android.model.LocationModel;
import net.zalmevex.android.model.TrackingModel;
import net.zalmevex.android.model.UserModel;
import net.zalmevex.android.model.ZoneactionModel;
import net.zalmevex.android.persistance.DataStore;
import net.zalmevex.android.service.websocket.messages.WebSocketLocation;
import net.zalmevex.android.service.websocket.messages.WebSocketLocationProvider;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Date;

/**
 * The latest known location of each member per circle, and the members' consistency reports.
 * A location is kept in the store's settings under "<kind>_<circleId>_<userId>" as the model's
 * JSON (a zone action comes back as a ZoneactionModel): kind "location" holds the newest
 * location from any source (events, status sync, the web socket), kind "location_event" the
 * newest location event. An older location never replaces a newer one.
 */
public final class LocationStore {

    private static final String LOCATION = "location";
    private static final String LOCATION_EVENT = "location_event";

    private LocationStore() {
    }

    /** The consistency report last synced for the member (see RefreshAccountService), or null. */
    public static ConsistencyModel loadConsistency(DataStore store, String userId) {
        String id = store.loadSetting(userId + "_consistency");
        return id == null ? null : store.getModel(id, ConsistencyModel.class);
    }

    /** The newest location of the user over all of the user's circles, or null. */
    public static LocationModel loadLatestLocation(DataStore store, UserModel user) {
        LocationModel latest = null;
        for (String circleId : user.getCircles()) {
            LocationModel location = loadLatestLocationInGroup(store, circleId, user);
            if (location != null && isNewer(location, latest)) {
                latest = location;
            }
        }
        return latest;
    }

    public static LocationModel loadLatestLocationInGroup(DataStore store, String circleId, UserModel user) {
        return load(store, LOCATION, circleId, user.getId());
    }

    public static LocationModel loadLocationEvent(DataStore store, String circleId, String userId) {
        return load(store, LOCATION_EVENT, circleId, userId);
    }

    public static boolean saveLocation(DataStore store, LocationModel location, String circleId) {
        return saveLocationForKey(store, location, circleId, LOCATION);
    }

    /** Keeps the tracking from the status sync as the member's location in the circle. */
    public static void saveTracking(DataStore store, TrackingModel tracking, String circleId) {
        saveLocation(store, tracking, circleId);
    }

    /** Returns false when the location has no creator or is older than the one kept. */
    public static boolean saveLocationForKey(DataStore store, LocationModel location, String circleId, String kind) {
        if (location.getCreatorId() == null || !isNewer(location, load(store, kind, circleId, location.getCreatorId()))) {
            return false;
        }
        try {
            return store.saveSetting(key(kind, circleId, location.getCreatorId()), location.encodeAll().toString());
        } catch (JSONException e) {
            Logger.error(e, e.getMessage());
            return false;
        }
    }

    /**
     * Keeps a live location of the web socket as the user's location in each of its circles.
     * Returns true when it was newer than the kept one in at least one circle.
     */
    public static boolean saveLiveLocations(DataStore store, WebSocketLocationProvider message) {
        WebSocketLocation live = message.getLocation();
        if (live == null || live.getUserId() == null || live.getCircles() == null) {
            return false;
        }
        LocationModel location = new LocationModel(null, live.getLongitude(), live.getLatitude(), null, null,
                live.getAccuracy(), new Date(live.getMeasured()));
        location.setCreatorId(live.getUserId());
        location.setCircles(live.getCircles());
        boolean saved = false;
        for (String circleId : live.getCircles()) {
            saved |= saveLocation(store, location, circleId);
        }
        return saved;
    }

    private static LocationModel load(DataStore store, String kind, String circleId, String userId) {
        String json = store.loadSetting(key(kind, circleId, userId));
        if (json == null) {
            return null;
        }
        try {
            JSONObject object = new JSONObject(json);
            LocationModel location = EventModel.ModelType.ZONEACTION.equals(object.optString("type"))
                    ? new ZoneactionModel() : new LocationModel();
            location.decode(object);
            location.setStore(store);
            return location;
        } catch (JSONException e) {
            Logger.error(e, e.getMessage());
            return null;
        }
    }

    private static boolean isNewer(LocationModel location, LocationModel than) {
        if (than == null || than.getMeasuredOrDate() == null) {
            return true;
        }
        return location.getMeasuredOrDate() != null && !location.getMeasuredOrDate().before(than.getMeasuredOrDate());
    }

    private static String key(String kind, String circleId, String userId) {
        return kind + "_" + circleId + "_" + userId;
    }
}
