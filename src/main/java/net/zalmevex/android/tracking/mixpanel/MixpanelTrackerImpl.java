/*
 * Maps TrackingBackend calls onto a MixpanelAPI instance for events and people-profile properties.
 * init obtains that instance using the project token resource. Every method except track
 * dereferences it, so init must run before any of them. Screen tracking is a no-op here.
 */
package net.zalmevex.android.tracking.mixpanel;

import android.text.TextUtils;

import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import javax.inject.Inject;

import net.zalmevex.android.FamilonetApplication;
import net.zalmevex.android.beta.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import timber.log.Timber;

/**
 * Mixpanel.
 */
public final class MixpanelTrackerImpl implements MixpanelTracker {

    /**
     * Null until init assigns it, which is why it is not final.
     */
    private MixpanelAPI mixpanel;
    private final FamilonetApplication application;

    @Inject
    public MixpanelTrackerImpl(final FamilonetApplication familonetApplication) {
        this.application = familonetApplication;
    }

    @Override
    public final void init() {
        final String mixpanelProjectToken = application.getString(R.string.mixpanel_projecttoken);

        mixpanel = MixpanelAPI.getInstance(application, mixpanelProjectToken);
    }

    @Override
    public final void trackWithProperties(final String event, JSONObject properties) {
        mixpanel.track(event, properties);
    }

    @Override
    public final void trackWithPayload(final String distinctId, final String eventName,
                                       final JSONObject trackPayload, final String installId) {
        try {
            // Writes distinct_id into the caller's JSONObject, so the passed object is modified; a
            // JSONException skips tracking and is only logged.
            trackPayload.put("distinct_id", distinctId);
            mixpanel.track(eventName, trackPayload);
        } catch (JSONException e) {
            Timber.w(e, e.getMessage());
        }
    }

    @Override
    public final void track(String screenName) {
        //nothing
    }

    @Override
    public final void setStringProperty(String property, String value) {
        mixpanel.getPeople().set(property, value);
    }

    @Override
    public final void addCount(String propertyName, int count) {
        // Sets the value to count, boxed as Integer, instead of adding to the existing value.
        mixpanel.getPeople().set(propertyName, Integer.valueOf(count));
    }

    @Override
    public final void setDateProperty(String property, Date date) {
        // A new formatter per call avoids sharing SimpleDateFormat, which is not thread-safe.
        // Output is in UTC with seconds but no milliseconds or zone suffix; for example, 09:05:07
        // UTC ends in "T09:05:07".
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        df.setTimeZone(TimeZone.getTimeZone("UTC"));
        String formattedDate = df.format(date);

        mixpanel.getPeople().set(property, formattedDate);
    }

    @Override
    public final void setListProperty(String property, Collection<String> values) {
        // Joins the values with a comma and a space: [a, b] gives "a, b", and an empty collection
        // gives an empty string.
        final String commaSeparatedValues = TextUtils.join(", ", values);
        mixpanel.getPeople().set(property, commaSeparatedValues);
    }

    @Override
    public final void incrementCount(String property) {
        mixpanel.getPeople().increment(property, 1);
    }

    @Override
    public final void identify(String deviceToken) {
        // union adds the token to the $android_devices list only when it is not already there, so
        // repeated identify calls do not duplicate it.
        JSONArray jsonToken = new JSONArray(Collections.singletonList(deviceToken));
        mixpanel.getPeople().union("$android_devices", jsonToken);
    }

    @Override
    public final void reset(String email) {
        // Both calls are skipped when mixpanel.getDistinctId() already equals email.
        if (!mixpanel.getDistinctId().equals(email)) {
            mixpanel.identify(email);
            mixpanel.getPeople().identify(email);
        }
    }

    @Override
    public final void flush() {
        // flush runs before reset so events queued under the current identity are sent before
        // reset clears it.
        mixpanel.flush();
        mixpanel.reset();
    }
}
