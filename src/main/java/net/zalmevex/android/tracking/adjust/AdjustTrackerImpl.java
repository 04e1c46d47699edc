/*
 * Adapts TrackingBackend calls to the Adjust SDK, but only init and trackWithProperties do any
 * work; every other method has an empty body. init must run first: it configures the SDK for the
 * production environment with event buffering and registers the lifecycle callbacks that report
 * resume and pause. trackWithProperties turns an event name into a string-resource name and sends
 * an Adjust event only when that resource exists.
 */
package net.zalmevex.android.tracking.adjust;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;

import java.util.Collection;
import java.util.Date;
import java.util.Locale;

import javax.inject.Inject;

import net.zalmevex.android.FamilonetApplication;
import net.zalmevex.android.beta.R;

import org.json.JSONObject;

/**
 * Adjust.
 */
public final class AdjustTrackerImpl implements AdjustTracker {

    private final AdjustLifecycleCallbacks lifecycleCallbacks;
    private final FamilonetApplication application;

    @Inject
    public AdjustTrackerImpl(final FamilonetApplication familonetApplication,
                             final AdjustLifecycleCallbacks lifecycleCallbacks) {
        this.application = familonetApplication;
        this.lifecycleCallbacks = lifecycleCallbacks;
    }

    @Override
    public final void init() {
        final String adjustAppToken = application.getString(R.string.adjust_app_token);

        AdjustConfig config = new AdjustConfig(application, adjustAppToken, "production");
        config.setEventBufferingEnabled(true);

        // The SDK is configured before the callbacks are registered, so the first forwarded
        // onResume reaches an Adjust instance that has already been created.
        Adjust.onCreate(config);

        application.registerActivityLifecycleCallbacks(lifecycleCallbacks);
    }

    @Override
    public final void trackWithPayload(String installId, String distinctId, JSONObject trackPayload, String eventName) {
        //nothing
    }

    @Override
    public final void track(String eventName) {
        //nothing
    }

    @Override
    public final void trackWithProperties(final String eventName, JSONObject properties) {

        // Removes parentheses, turns each single space into an underscore and lowercases with
        // Locale.US so no locale-specific mapping applies; for example, "Sign up (Email)" becomes
        // "sign_up_email".
        String eventNameUnderscore = eventName
                .replaceAll("[()]", "")
                .replaceAll(" ", "_")
                .toLowerCase(Locale.US);

        int resourceIdentifier = application.getResources().getIdentifier(eventNameUnderscore,
                "string",
                application.getPackageName());

        // getIdentifier returns 0 when no string resource has that name, so unmapped events are
        // dropped silently; when the resource is found, its text is used as the Adjust event
        // token.
        if (resourceIdentifier != 0) {
            Adjust.trackEvent(new AdjustEvent(application.getResources().getString(resourceIdentifier)));
        }
    }

    @Override
    public final void setStringProperty(String property, String value) {
        //nothing
    }

    @Override
    public final void addCount(final String property, final int count) {
        //nothing
    }

    @Override
    public final void setDateProperty(String property, Date date) {
        //nothing
    }

    @Override
    public final void setListProperty(String property, Collection<String> values) {
        //nothing
    }

    @Override
    public final void incrementCount(String property) {
        //nothing
    }

    @Override
    public final void identify(String distinctId) {
        //nothing
    }

    @Override
    public final void reset(String distinctId) {
        //nothing
    }

    @Override
    public final void flush() {
        //nothing
    }
}
