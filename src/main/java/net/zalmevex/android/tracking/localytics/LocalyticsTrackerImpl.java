/*
 * Routes TrackingBackend calls to the Localytics SDK: events, screens, profile attributes, push
 * registration and customer id. init must run first, because it registers the lifecycle callbacks
 * and sets push notification styling. trackWithPayload does not use the SDK: it builds a
 * three-line upload by hand and posts it with an OkHttp client that is obtained lazily. Generic
 * profile attributes are written at organization scope.
 */
package net.zalmevex.android.tracking.localytics;

import android.support.v4.content.ContextCompat;

import com.localytics.android.Localytics;
import com.localytics.android.PushNotificationOptions;

import dagger.Lazy;

import java.io.IOException;
import java.util.Collection;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

import javax.inject.Inject;

import net.zalmevex.android.FamilonetApplication;
import net.zalmevex.android.beta.R;
import net.zalmevex.android.util.JsonUtils;
import net.zalmevex.android.util.StackTraces;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;
import timber.log.Timber;

/**
 * Localytics.
 */
public final class LocalyticsTrackerImpl implements LocalyticsTracker {

    /**
     * Lazy, so the HTTP client is fetched on its first use in trackWithPayload and reused after
     * that.
     */
    private final Lazy<OkHttpClient> okHttpClient;
    private final FamilonetApplication application;
    private final LocalyticsLifecycleCallbacks lifecycleCallbacks;

    @Inject
    public LocalyticsTrackerImpl(final FamilonetApplication familonetApplication,
                                 final Lazy<OkHttpClient> okHttpClient,
                                 final LocalyticsLifecycleCallbacks lifecycleCallbacks) {
        this.application = familonetApplication;
        this.okHttpClient = okHttpClient;
        this.lifecycleCallbacks = lifecycleCallbacks;
    }

    @Override
    public final void init() {
        // Any RuntimeException from registration or push setup is handed to
        // StackTraces.rethrowUnlessRobolectric instead of propagating directly.
        try {
            application.registerActivityLifecycleCallbacks(lifecycleCallbacks);

            final PushNotificationOptions options = new PushNotificationOptions.Builder()
                    .setSmallIcon(R.drawable.ic_zalmevex_notification)
                    .setAccentColor(ContextCompat.getColor(application, R.color.accent))
                    .build();
            Localytics.setPushNotificationOptions(options);
        } catch (RuntimeException e) {
            StackTraces.rethrowUnlessRobolectric(e);
        }
    }

    @Override
    public final String getInstallId() {
        return Localytics.getInstallId();
    }

    @Override
    public final void trackWithProperties(final String event, JSONObject properties) {
        // These four tab-click events return before tagging, so they never reach Localytics.
        if ("Chat tab clicked".equals(event)
                || "Map tab clicked".equals(event)
                || "Places tab clicked".equals(event)
                || "Group tab clicked".equals(event)) {
            // We ignore these.
            return;
        }
        // JsonUtils.toStringMap flattens the properties to a string map before tagging.
        Localytics.tagEvent(event, JsonUtils.toStringMap(properties));

        // get those events uploaded immediately
        if ("Place entered or left".equals(event)) {
            Localytics.upload();
        }
    }

    @Override
    public final void trackWithPayload(final String userId, final String eventName,
                                       final JSONObject properties, final String installId) {
        // A null or empty install id skips the upload before any JSON or network work.
        if (installId == null || installId.length() <= 0) {
            return;
        }

        final String uploadUrl = application.getString(R.string.localytics_api_base_url);
        final String appKey = Localytics.getAppKey();
        // dll and dlc are human-readable display names from the default locale, while dc is the
        // country code from the same locale.
        final String dll = Locale.getDefault().getDisplayLanguage();
        final String dlc = Locale.getDefault().getDisplayCountry();
        final String dc = Locale.getDefault().getCountry();

        try {
            final JSONObject attrs = new JSONObject();
            attrs.put("dt", "a");
            attrs.put("iu", installId);
            attrs.put("au", appKey);
            attrs.put("dlc", dlc);
            attrs.put("dll", dll);
            attrs.put("dc", dc);

            JSONObject header = new JSONObject();
            header.put("attrs", attrs);
            header.put("dt", "h");

            // The session and the event share uuidStr: the session stores it as u and the event
            // refers to it as su, while the event gets its own random UUID as u.
            final String uuidStr = UUID.randomUUID().toString();
            final JSONObject session = new JSONObject();
            session.put("dt", "s");
            session.put("ct", System.currentTimeMillis());
            session.put("u", uuidStr);
            session.put("utp", "known");

            final JSONObject event = new JSONObject();
            event.put("dt", "e");
            event.put("ct", System.currentTimeMillis());
            event.put("u", UUID.randomUUID());
            event.put("su", uuidStr);
            event.put("n", eventName);
            event.put("cid", userId);
            event.put("attrs", properties);

            // The body is three JSON objects joined by newlines: header, then session, then event.
            final String payload = header + "\n" + session + "\n" + event;

            // The media type passed to RequestBody.create is null, so Content-Type is set as an
            // explicit header. The target is the base URL resource followed by the app key and
            // /uploads; for example, key K gives base + "K/uploads".
            final Request request = new Request.Builder()
                    .url(uploadUrl + appKey + "/uploads")
                    .header("Content-Type", "application/json")
                    .post(RequestBody.create(null, payload))
                    .build();
            // execute() runs the call synchronously on the calling thread. A status outside
            // 200–299 becomes an IOException and is logged by the same handler as JSON errors. The
            // finally block closes the response on both paths.
            final Response response = okHttpClient.get().newCall(request).execute();
            try {
                if (!response.isSuccessful()) {
                    throw new IOException("Unexpected code");
                }
            } finally {
                response.close();
            }
        } catch (JSONException | IOException e) {
            // Only JSON and I/O failures are caught and logged as warnings; other runtime
            // exceptions propagate to the caller.
            Timber.w(e, e.getMessage());
        }
    }

    @Override
    public final void track(String screenName) {
        Localytics.tagScreen(screenName);
    }

    @Override
    public final void setStringProperty(String key, String value) {
        // A String switch throws NullPointerException for a null key. $name and $email update the
        // customer record, and any other key becomes a profile attribute.
        switch (key) {
            case "$name": {
                Localytics.setCustomerFullName(value);
                break;
            }
            case "$email": {
                Localytics.setCustomerEmail(value);
                break;
            }
            default: {
                Localytics.setProfileAttribute(key, value, Localytics.ProfileScope.ORGANIZATION);
                break;
            }
        }
    }

    @Override
    public final void addCount(String propertyName, int count) {
        // Stores count as the attribute value, replacing what was there rather than adding to it.
        Localytics.setProfileAttribute(propertyName, count, Localytics.ProfileScope.ORGANIZATION);
    }

    @Override
    public final void setDateProperty(String propertyName, Date date) {
        Localytics.setProfileAttribute(propertyName, date, Localytics.ProfileScope.ORGANIZATION);
    }

    @Override
    public final void setListProperty(String propertyName, Collection<String> list) {
        String[] listAsArray = list.toArray(new String[list.size()]);
        Localytics.setProfileAttribute(propertyName, listAsArray, Localytics.ProfileScope.ORGANIZATION);
    }

    @Override
    public final void incrementCount(String propertyName) {
        Localytics.incrementProfileAttribute(propertyName, (long) 1, Localytics.ProfileScope.ORGANIZATION);
    }

    @Override
    public final void identify(String deviceToken) {
        Localytics.setPushRegistrationId(deviceToken);
    }

    @Override
    public final void reset(String email) {
        // Sets the given value as the Localytics customer id; flush sets it back to null.
        Localytics.setCustomerId(email);
    }

    @Override
    public final void flush() {
        Localytics.setCustomerId(null);
    }
}
