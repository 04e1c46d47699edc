/*
 * Contract that CompositeTracker implements by passing each call to every enabled backend;
 * AnalyticsTracker uses it for events, profile properties, counts, identity and reset.
 */
package net.zalmevex.android.tracking;

import java.util.Collection;
import java.util.Date;

import org.json.JSONObject;

/**
 * Common tracking API for any analytics backend
 */
public interface TrackingBackend {
    void init();

    void trackWithProperties(String name, JSONObject payload);

    void trackWithPayload(String eventName, String eventType, JSONObject payload, String recipientId);

    void track(String event);

    void setStringProperty(String key, String value);

    void addCount(String key, int count);

    void setDateProperty(String key, Date date);

    void setListProperty(String key, Collection<String> names);

    void incrementCount(String key);

    void identify(String registrationToken);

    void reset(String registrationToken);

    void flush();
}
