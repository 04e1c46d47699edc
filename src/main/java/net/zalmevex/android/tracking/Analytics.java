package net.zalmevex.android.tracking;

import android.content.Context;

import net.zalmevex.android.model.ZoneModel;

import org.json.JSONObject;

import java.util.Date;

/**
 * Event and profile calls in the form the screens use, passed on to AnalyticsTracker and its
 * backend.
 */
public final class Analytics {

    /** Profile properties of the current user. */
    public final People people;
    private final AnalyticsTracker tracker;

    Analytics(AnalyticsTracker tracker) {
        this.tracker = tracker;
        this.people = new People();
    }

    public static Analytics from(Context context) {
        return AnalyticsTracker.getInstance(context).analytics;
    }

    /** The event with the connection counts of the first group added. */
    public void track(String name, JSONObject properties, String... groups) {
        tracker.trackEvent(name, properties, groups);
    }

    /** An event on behalf of another user, for instance to tell an inviter about the invitee. */
    public void trackForUser(String userId, String name, JSONObject properties, String installId) {
        tracker.backend.trackWithPayload(userId, name, properties, installId);
    }

    public void setProperty(String key, Date date) {
        tracker.backend.setDateProperty(key, date);
    }

    public void setCounter(String key, int count) {
        tracker.backend.addCount(key, count);
    }

    public void trackZoneDeleted(ZoneModel zone) {
        tracker.trackPlaceDeleted(zone);
    }

    public final class People {

        public void increment(String key) {
            tracker.backend.incrementCount(key);
        }

        public void set(String key, Date date) {
            tracker.backend.setDateProperty(key, date);
        }
    }
}
