/*
 * Passes every TrackingBackend call on to the analytics backends that boolean resources enable at
 * construction. The list is fixed once the constructor ends, so a disabled backend never receives
 * a call, and with none enabled every method does nothing. The two event methods first add an
 * "Authenticated" flag to the payload, and then all backends receive that same payload object.
 */
package net.zalmevex.android.tracking;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import javax.inject.Inject;

import net.zalmevex.android.FamilonetApplication;
import net.zalmevex.android.beta.R;
import net.zalmevex.android.tracking.adjust.AdjustTracker;
import net.zalmevex.android.tracking.localytics.LocalyticsTracker;
import net.zalmevex.android.tracking.mixpanel.MixpanelTracker;

import org.json.JSONException;
import org.json.JSONObject;
import timber.log.Timber;

public final class CompositeTracker implements TrackingBackend {
    private final FamilonetApplication app;
    /**
     * Backends are held in a fixed order of mixpanel, adjust, then localytics, each only if its
     * resource flag is true.
     */
    private final List<TrackingBackend> trackers;

    @Inject
    public CompositeTracker(FamilonetApplication app, MixpanelTracker mixpanel, LocalyticsTracker localytics, AdjustTracker adjust) {
        this.app = app;
        this.trackers = new ArrayList<>();
        // add list of enabled tracking providers.
        if (app.getResources().getBoolean(R.bool.mixpanel_enabled)) {
            trackers.add(mixpanel);
        }

        if (app.getResources().getBoolean(R.bool.adjust_enabled)) {
            trackers.add(adjust);
        }

        if (app.getResources().getBoolean(R.bool.localytics_enabled)) {
            trackers.add(localytics);
        }
    }

    @Override
    public void init() {
        for (TrackingBackend b : trackers) {
            b.init();
        }
    }

    @Override
    public void trackWithProperties(String name, JSONObject payload) {
        // The flag is written into the caller's payload before the loop, so it stays on the object
        // after the call.
        addAuthenticationFlag(payload);

        for (TrackingBackend b : trackers) {
            b.trackWithProperties(name, payload);
        }
    }

    @Override
    public void trackWithPayload(String eventName, String eventType, JSONObject payload, String recipientId) {
        addAuthenticationFlag(payload);

        for (TrackingBackend b : trackers) {
            b.trackWithPayload(eventName, eventType, payload, recipientId);
        }
    }

    @Override
    public void track(String event) {

        // Plain named events get no authentication flag.
        for (TrackingBackend b : trackers) {
            b.track(event);
        }
    }

    @Override
    public void setStringProperty(String key, String value) {
        for (TrackingBackend b : trackers) {
            b.setStringProperty(key, value);
        }
    }

    @Override
    public void addCount(String key, int count) {
        for (TrackingBackend b : trackers) {
            b.addCount(key, count);
        }
    }

    @Override
    public void setDateProperty(String key, Date value) {
        for (TrackingBackend b : trackers) {
            b.setDateProperty(key, value);
        }
    }

    @Override
    public void setListProperty(String key, Collection<String> names) {
        for (TrackingBackend b : trackers) {
            b.setListProperty(key, names);
        }
    }

    @Override
    public void incrementCount(String key) {
        for (TrackingBackend b : trackers) {
            // Each backend receives addCount(key, 1) rather than its own incrementCount.
            b.addCount(key, 1);
        }
    }

    @Override
    public void identify(String registrationToken) {
        for (TrackingBackend b : trackers) {
            b.identify(registrationToken);
        }
    }

    @Override
    public void reset(String registrationToken) {
        for (TrackingBackend b : trackers) {
            b.reset(registrationToken);
        }
    }

    @Override
    public void flush() {
        for (TrackingBackend b : trackers) {
            b.flush();
        }
    }

    private void addAuthenticationFlag(JSONObject payload) {
        // Read on every event, so the flag reflects the state at the moment of the call.
        boolean authenticated = app.familonet.authenticated();
        try {
            payload.put("Authenticated", authenticated);
        } catch (JSONException e) {
            Timber.w(e, e.getMessage());
        }
    }


}
