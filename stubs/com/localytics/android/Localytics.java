// Stand-in for the Localytics SDK's com.localytics.android.Localytics (analytics, profiles, push):
// writes every event, screen, dimension and profile value it is given to android.util.Log and keeps
// the push options, install id (in the app's preferences) and app key (manifest meta-data
// LOCALYTICS_APP_KEY); it uploads nothing.
package com.localytics.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.util.Arrays;
import java.util.Date;
import java.util.Map;
import java.util.UUID;

public final class Localytics {

    public enum ProfileScope {
        APPLICATION, ORGANIZATION
    }

    private static final String TAG = "Localytics";
    static Context appContext;
    static PushNotificationOptions pushOptions;
    private static String installId;

    private Localytics() {
    }

    /**
     * Unlike the SDK's public integrate, this one is package-private, and in these files only
     * LocalyticsActivityLifecycleCallbacks calls it. Until it runs, getAppKey gives null, and
     * getInstallId makes a random id that it keeps in memory and never saves, even after
     * integrate.
     */
    static void integrate(Context context) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static void setCustomDimension(int dimension, String value) {
        Log.i(TAG, "custom dimension " + dimension + " = " + value);
    }

    public static void setPushNotificationOptions(PushNotificationOptions options) {
        pushOptions = options;
    }

    public static synchronized String getInstallId() {
        if (installId == null) {
            SharedPreferences prefs = appContext != null
                    ? appContext.getSharedPreferences("com.localytics.android", Context.MODE_PRIVATE) : null;
            installId = prefs != null ? prefs.getString("install_id", null) : null;
            if (installId == null) {
                installId = UUID.randomUUID().toString();
                if (prefs != null) {
                    prefs.edit().putString("install_id", installId).apply();
                }
            }
        }
        return installId;
    }

    public static String getAppKey() {
        if (appContext == null) {
            return null;
        }
        try {
            ApplicationInfo info = appContext.getPackageManager()
                    .getApplicationInfo(appContext.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData != null ? info.metaData.getString("LOCALYTICS_APP_KEY") : null;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static void tagEvent(String event, Map<String, String> attributes) {
        Log.i(TAG, "event " + event + " " + attributes);
    }

    /**
     * The SDK's upload sends recorded sessions and events to the Localytics servers; this stub has
     * recorded nothing to send and only writes a log line.
     */
    public static void upload() {
        Log.i(TAG, "upload requested (nothing is sent)");
    }

    public static void tagScreen(String screen) {
        Log.i(TAG, "screen " + screen);
    }

    public static void setCustomerFullName(String name) {
        Log.i(TAG, "customer full name " + name);
    }

    public static void setCustomerEmail(String email) {
        Log.i(TAG, "customer email " + email);
    }

    public static void setCustomerId(String id) {
        Log.i(TAG, "customer id " + id);
    }

    public static void setProfileAttribute(String attribute, String value, ProfileScope scope) {
        Log.i(TAG, "profile " + scope + " " + attribute + " = " + value);
    }

    public static void setProfileAttribute(String attribute, long value, ProfileScope scope) {
        Log.i(TAG, "profile " + scope + " " + attribute + " = " + value);
    }

    public static void setProfileAttribute(String attribute, Date value, ProfileScope scope) {
        Log.i(TAG, "profile " + scope + " " + attribute + " = " + value);
    }

    public static void setProfileAttribute(String attribute, String[] values, ProfileScope scope) {
        Log.i(TAG, "profile " + scope + " " + attribute + " = " + Arrays.toString(values));
    }

    public static void incrementProfileAttribute(String attribute, long amount, ProfileScope scope) {
        Log.i(TAG, "profile " + scope + " " + attribute + " += " + amount);
    }

    public static void setPushRegistrationId(String registrationId) {
        Log.i(TAG, "push registration id " + registrationId);
    }
}
