/*
 * Implements ErrorReporter by passing each call straight to Crashlytics. Exceptions and log lines
 * go to its logs, while the locale, last request id, user id and name are stored as keys or user
 * fields that are attached to reports. init registers Crashlytics with Fabric, which the static
 * calls in the other methods rely on.
 */
package net.zalmevex.android.d;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

import java.util.Locale;

import net.zalmevex.android.FamilonetApplication;

public final class CrashlyticsReporter implements ErrorReporter {

    private final FamilonetApplication application;

    public CrashlyticsReporter(FamilonetApplication application) {
        this.application = application;
    }

    @Override
    public void init() {
        Fabric.with(application, new Crashlytics());
    }

    @Override
    public void logException(Throwable e) {
        Crashlytics.logException(e);
    }

    @Override
    public void logWithPriority(int priority, String tag, String msg) {
        Crashlytics.log(priority, tag, msg);
    }

    @Override
    public void logMessage(String message) {
        Crashlytics.log(message);
    }

    @Override
    public void setLocale(Locale locale) {
        // The locale is stored in its string form, for example en_US, and a later call overwrites
        // the same key.
        Crashlytics.setString("Locale", locale.toString());
    }

    @Override
    public void setLastRequestId(String requestId) {
        // A single key holds only the most recent request id, so each call replaces the previous
        // one.
        Crashlytics.setString("LastRequestId", requestId);
    }

    @Override
    public void setUserIdentifier(String identifier) {
        Crashlytics.setUserIdentifier(identifier);
    }

    @Override
    public void setUserName(String name) {
        Crashlytics.setUserName(name);
    }
}
