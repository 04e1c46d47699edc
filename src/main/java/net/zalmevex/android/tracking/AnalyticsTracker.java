/*
 * Builds analytics events and user-profile updates from app data and hands them to one injected
 * TrackingBackend. A single lazily created instance is built from the application and has its
 * fields filled by the application's sessionManager; it then calls backend.init(), and every later
 * call relies on that injection having happened. Most event methods end in trackEvent(name,
 * payload, groups), which adds connection counts from the DataStore before passing the payload on,
 * while trackNamedEvent sends a bare event name. updateUserProfile pushes profile properties and
 * counts, and trackAppStart calls it when a current user and an account exist.
 */
package net.zalmevex.android.tracking;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.inject.Inject;

import dagger.Lazy;
import net.zalmevex.android.FamilonetApplication;
import net.zalmevex.android.d.AppConfig;
import net.zalmevex.android.data.NetworkStatus;
import net.zalmevex.android.model.ConsistencyModel;
import net.zalmevex.android.model.EventModel;
import net.zalmevex.android.model.InvitationModel;
import net.zalmevex.android.model.UserModel;
import net.zalmevex.android.model.ZoneModel;
import net.zalmevex.android.persistance.DataStore;
import net.zalmevex.android.util.common.AccountUtils;
import net.zalmevex.android.util.common.LocationStore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import timber.log.Timber;

/**
 * Wrapper for Tracking and Analytics providers
 */
public class AnalyticsTracker {

    /**
     * Shared instance, created on the first getInstance call and never cleared here.
     */
    private static AnalyticsTracker instance;

    /**
     * Wrapped in Lazy, so the AppConfig is first obtained on cacheLazy.get(), which here happens
     * only in updateUserProfile.
     */
    @Inject
    Lazy<AppConfig> cacheLazy;

    /**
     * Filled by injection inside the constructor; null before that call returns.
     */
    @Inject public DataStore dataStore;
    @Inject public TrackingBackend backend;

    public final FamilonetApplication app;
    public final Context context;
    /** The same calls in the form the screens use. */
    public final Analytics analytics;

    /**
     * Read only by trackLiveLocationRequest, for the network type.
     */
    @Inject
    NetworkStatus connectivity;

    @Deprecated
    public static AnalyticsTracker getInstance(Context fromContext) {
        // Class-level lock so two threads calling at the same moment cannot both construct an
        // instance.
        synchronized (AnalyticsTracker.class) {
            if (instance == null) {
                // The given context only serves to reach the application, so the instance is bound
                // to the application, not to the caller's context.
                instance = new AnalyticsTracker(FamilonetApplication.from(fromContext));
            }
        }
        return instance;
    }

    private AnalyticsTracker(FamilonetApplication app) {
        this.app = app;
        this.context = app;
        this.analytics = new Analytics(this);
        // Injection must come before backend.init(), because backend stays null until this call
        // fills it.
        app.sessionManager.inject(this);
        backend.init();
    }


    public final void trackEvent(String name, JSONObject payload, String... groups) {
        // All users minus one, clamped at 0: 5 users give 4, and an empty store gives 0 rather
        // than -1.
        int totalCount = dataStore.getAllUsers().size() - 1;
        totalCount = Math.max(totalCount, 0);

        // a group is provided
        try {

            // Only the first group id is counted and any further ids are ignored; with no groups
            // the group count key is left out.
            if (groups != null && groups.length > 0) {
                int count = dataStore.getUsers(groups[0]).size() - 1;
                count = Math.max(count, 0);
                // The caller's payload object is modified in place.
                payload.put("Connection count group", count);
            }

            // add total
            payload.put("Connection count total", totalCount);

            // If a put throws, nothing is sent: the warning is logged and the event is dropped.
            backend.trackWithProperties(name, payload);
        } catch (JSONException e) {
            Timber.w(e, e.getMessage());
        }
    }

    // Events


    public final void track(String name, JSONObject payload, String... groups) {
        // Same as trackEvent with the same arguments.
        trackEvent(name, payload, groups);
    }

    public final void trackEventWithPropertiesAndGroups(String name, JSONObject payload, String... groups) {
        trackEvent(name, payload, groups);
    }

    /**
     * Sends the event with an empty payload, so only the connection counts are added to it here.
     */
    public final void trackEvent(String event, String... groups) {
        trackEventWithGroups(event, groups);
    }

    /**
     * Goes straight to the backend, without connection counts.
     */
    public final void trackAppLaunch(String event) {
        trackNamedEvent(event);
    }

    public final void trackEventWithGroups(String event, String... groups) {
        trackEvent(event, new JSONObject(), groups);
    }

    public final void trackPlaceDeleted(ZoneModel zone) {
        JSONObject payload = new JSONObject();
        try {
            payload.put("Radius", zone.getRadius());
            // The zone's circle id serves as the group for the group connection count.
            trackEvent("Place deleted", payload, zone.getCircleId());
        } catch(JSONException e) {
            Timber.w(e, e.getMessage());
        }
    }

    public final void updateUserProfile(UserModel user) {
        // The token stored under "last-gcm-token" is null if none was stored, and it is passed to
        // identify as it is.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        String registrationToken = prefs.getString("last-gcm-token", null);

        backend.setStringProperty("$name", user.getName());
        backend.setStringProperty("$email", user.getEmail());
        backend.setStringProperty("$phone", user.getPhone());
        backend.identify(registrationToken);
        backend.setStringProperty("Zalmevex user ID", user.getId());
        backend.setStringProperty("Stage", cacheLazy.get().getBuildType());

        int zonesCount = dataStore.getAllZones().size();
        // Counts are recomputed from the DataStore on every call and passed through addCount.
        backend.addCount("Places count total", zonesCount);

        final int groupsCount = dataStore.getCircleList().size();
        backend.addCount("Groups", groupsCount);

        int count = dataStore.getAllUsers().size() - 1;
        count = Math.max(count, 0);
        // Same clamped count that trackEvent sends as the total.
        backend.addCount("Connection count total", count);

        // add pending connection invitation names as list
        final List<InvitationModel> invitations = dataStore.getAllOutgoingInvitations();
        // Names are copied in invitation order, and null names stay in the list as entries.
        final List<String> names = new ArrayList<>();
        for (InvitationModel inv : invitations) {
            String name = inv.getName();
            names.add(name);
        }
        backend.setListProperty("Pending invite names", names);
    }


    public final void trackLiveLocationRequest(String memberId, int closeMembers, boolean fallback, boolean success, long duration, boolean cached, String... groups) {
        Timber.tag("WebSocketTracking")
                .i("trackLiveRequest member: %s, closeMemberCount %s aborted %s success %s duration %s, cached %s", memberId, closeMembers, fallback, success, duration, cached);
        JSONObject payload = new JSONObject();
        try {
            payload.put("Member located", memberId);
            payload.put("Close member count", closeMembers);
            payload.put("Success", success);
            payload.put("Aborted", fallback);
            // Milliseconds to seconds: 2500 ms becomes 2.5.
            double dur = duration / 1000.0;
            payload.put("$duration", dur);

            payload.put("cached", cached);
            payload.put("Internet Connection Type", connectivity.getNetworkType());

            // When device details are stored for the located member, they are added under the
            // "Trackee" keys.
            ConsistencyModel consistency = LocationStore.loadConsistency(dataStore, memberId);
            if (consistency != null) {
                payload.put("Trackee Manufacturer", consistency.getManufacturer());
                payload.put("Trackee Model", consistency.getDeviceModel());
                payload.put("Trackee Carrier", consistency.getCarrier());
                payload.put("Trackee Operating System", consistency.getOS());
                payload.put("Trackee OS Version", consistency.getOsVersion());
                payload.put("Trackee App Version", consistency.getAppVersion());
                payload.put("Trackee Manufacturer", consistency.getManufacturer());
                // The alerts key is added only when the list is not empty.
                if (!consistency.getAlertsForTracking().isEmpty()) {
                    payload.put("Trackee Consistency Alerts", new JSONArray(consistency.getAlertsForTracking()));
                }

            }

            Timber.i("live tracking duration: %s, aborted: %s", dur, fallback);
        } catch (JSONException e) {
            Timber.w(e, e.getMessage());
        }
        // Sent even after a JSONException, with whatever keys were added before the failure.
        trackEvent("Location requested (live)", payload, groups);
    }

    public final void trackAppStart(String intentTypeOrNull, EventModel.Type[] eventTypes) {
        try {
            boolean pushNotificationTapped = false;

            JSONObject payload = new JSONObject();
            // A non-null eventTypes array, even an empty one, marks the start as a tapped push
            // notification.
            if (eventTypes != null) {
                // Log the type of event that was opened
                pushNotificationTapped = true;

                // The set drops duplicate types so each extId appears once; the order follows
                // HashSet iteration, not the array.
                Set<EventModel.Type> s = new HashSet<>();
                s.addAll(Arrays.asList(eventTypes));

                final JSONArray types = new JSONArray();
                for (EventModel.Type t : s) {
                    types.put(t.extId);
                }
                payload.put("Event type", types);
            }

            // Log if a push notification was tapped to open the app
            payload.put("Push notification tapped", pushNotificationTapped);

            // A null intentTypeOrNull still yields a one-element groups array, so trackEvent calls
            // getUsers with null.
            trackEvent("App started", payload, intentTypeOrNull);

            final UserModel user = dataStore.getCurrentUser();
            // The profile is refreshed only when a current user is stored and
            // AccountUtils.hasAccount reports an account.
            if (user != null && AccountUtils.hasAccount(app)) {
                updateUserProfile(user);
            }
        } catch (JSONException e) {
            // Unlike the other methods here, a JSON failure is rethrown as an unchecked exception
            // instead of being logged.
            throw new RuntimeException("could not track app start eveent", e);
        }

    }

    public final void trackRecommendation(String recipientName, String recipientId) {
        JSONObject payload = new JSONObject();
        try {
            // The recipient id goes under "Via", and the recipient name is passed as the group.
            payload.put("Via", recipientId);
        } catch (JSONException e) {
            Timber.w(e, e.getMessage());
        }
        trackEvent("Recommended Zalmevex", payload, recipientName);
    }

    public final void trackNamedEvent(String eventName) {
        backend.track(eventName);
    }

    public final void clearTracking(String registrationToken) {
        backend.reset(registrationToken);
    }

}
