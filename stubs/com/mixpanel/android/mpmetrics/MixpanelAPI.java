// Stand-in for Mixpanel's com.mixpanel.android.mpmetrics.MixpanelAPI (and its People): one instance
// per project token, keeps the distinct id in the app's preferences, queues tracked events and people
// updates in memory and writes them to android.util.Log; flush empties the queue without sending it.
package com.mixpanel.android.mpmetrics;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class MixpanelAPI {

    private static final String TAG = "MixpanelAPI";
    private static final Map<String, MixpanelAPI> INSTANCES = new HashMap<>();

    private final SharedPreferences prefs;
    private final List<String> queue = new ArrayList<>();
    private final People people = new PeopleImpl();

    MixpanelAPI(Context context, String token) {
        prefs = context.getSharedPreferences("com.mixpanel.android.mpmetrics.MixpanelAPI_" + token, Context.MODE_PRIVATE);
    }

    /**
     * The SDK keys instances by token and by context; here the token alone is the key, so the
     * preferences of the first call's context serve every later caller with that token.
     */
    public static MixpanelAPI getInstance(Context context, String token) {
        synchronized (INSTANCES) {
            MixpanelAPI instance = INSTANCES.get(token);
            if (instance == null) {
                instance = new MixpanelAPI(context.getApplicationContext() != null ? context.getApplicationContext() : context, token);
                INSTANCES.put(token, instance);
            }
            return instance;
        }
    }

    public void track(String eventName, JSONObject properties) {
        record("track " + eventName + " " + properties);
    }

    public People getPeople() {
        return people;
    }

    public synchronized String getDistinctId() {
        String id = prefs.getString("events_distinct_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("events_distinct_id", id).apply();
        }
        return id;
    }

    public synchronized void identify(String distinctId) {
        prefs.edit().putString("events_distinct_id", distinctId).apply();
        record("identify " + distinctId);
    }

    public synchronized void reset() {
        prefs.edit().clear().apply();
        record("reset");
    }

    public void flush() {
        synchronized (queue) {
            Log.i(TAG, "flush: " + queue.size() + " queued messages dropped (nothing is sent)");
            queue.clear();
        }
    }

    void record(String message) {
        Log.i(TAG, message);
        synchronized (queue) {
            queue.add(message);
        }
    }

    public interface People {
        void set(String property, Object value);

        void union(String name, JSONArray value);

        void increment(String name, double increment);

        void identify(String distinctId);
    }

    /**
     * The SDK holds people updates back until People.identify has given a people id; this stub
     * logs and queues each update at once, identified or not.
     */
    private final class PeopleImpl implements People {
        @Override
        public void set(String property, Object value) {
            record("people set " + property + " = " + value);
        }

        @Override
        public void union(String name, JSONArray value) {
            record("people union " + name + " " + value);
        }

        @Override
        public void increment(String name, double increment) {
            record("people increment " + name + " by " + increment);
        }

        @Override
        public void identify(String distinctId) {
            prefs.edit().putString("people_distinct_id", distinctId).apply();
            record("people identify " + distinctId);
        }
    }
}
