package net.zalmevex.android.persistance;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;

import java.util.HashSet;
import java.util.Set;

/**
 * The app's own preference file: login and screen state, upload intervals and debug switches.
 * Cleared on logout. The session token has a file of its own.
 */
public final class FamilonetPreferences {

    private static final String PREFERENCES_NAME = "app_preferences";
    private static final long DEFAULT_EVENT_UPLOADER_INTERVAL = 60 * 1000L;

    private FamilonetPreferences() {
    }

    public static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static boolean getBoolValue(Context context, String key, boolean defaultValue) {
        return getSharedPreferences(context).getBoolean(key, defaultValue);
    }

    public static void saveBoolValue(Context context, boolean value, String key) {
        getSharedPreferences(context).edit().putBoolean(key, value).apply();
    }

    public static long getLongValue(Context context, String key, long defaultValue) {
        return getSharedPreferences(context).getLong(key, defaultValue);
    }

    public static void saveLongValue(Context context, long value, String key) {
        getSharedPreferences(context).edit().putLong(key, value).apply();
    }

    /**
     * The short-lived session token (JWT) of the last login; null when logged out. Kept in its own
     * file, which clearAllData() leaves: the logout's session delete still sends it, and
     * Familonet.resetCredentials() clears it.
     */
    public static String getAuthToken(Context context) {
        return context.getSharedPreferences("session", Context.MODE_PRIVATE).getString("auth_token", null);
    }

    public static void setAuthToken(Context context, String authToken) {
        context.getSharedPreferences("session", Context.MODE_PRIVATE).edit().putString("auth_token", authToken).commit();
    }

    /** True from the start of a login until its result or error arrives. */
    public static boolean isAuthenticating(Context context) {
        return getBoolValue(context, "authenticating", false);
    }

    public static void setAuthenticating(Context context) {
        getSharedPreferences(context).edit().putBoolean("authenticating", true).commit();
    }

    public static void resetAuthenticating(Context context) {
        getSharedPreferences(context).edit().putBoolean("authenticating", false).commit();
    }

    /** Version code saved by the last start; 0 when none was saved. */
    public static int getOldAppVersion(Context context) {
        return getSharedPreferences(context).getInt("app_version_code", 0);
    }

    public static void saveCurrentAppVersion(Context context, int versionCode) {
        getSharedPreferences(context).edit().putInt("app_version_code", versionCode).apply();
    }

    /** Whether an activity of the app is resumed. */
    public static void saveActivityState(Context context, boolean resumed) {
        getSharedPreferences(context).edit().putBoolean("app_in_foreground", resumed).commit();
    }

    public static boolean isAppInForeground(Context context) {
        return getBoolValue(context, "app_in_foreground", false);
    }

    /** The time of the last pause, on the elapsedRealtime clock. */
    public static void savePausingTime(Context context) {
        getSharedPreferences(context).edit().putLong("pausing_time", SystemClock.elapsedRealtime()).apply();
    }

    public static long getPausingTime(Context context) {
        return getLongValue(context, "pausing_time", 0L);
    }

    /** The contact hashes the server matched last; empty when none were saved. */
    public static Set<String> getContactsHashes(Context context) {
        return new HashSet<>(getSharedPreferences(context).getStringSet("contacts_hashes", new HashSet<String>()));
    }

    public static void saveContactsHashes(Context context, Set<String> hashes) {
        getSharedPreferences(context).edit().putStringSet("contacts_hashes", hashes).apply();
    }

    /** -1 when the contact hashes were never saved. */
    public static long getLastUpdateContactsHashes(Context context) {
        return getLongValue(context, "contacts_hashes_updated", -1L);
    }

    public static void saveLastUpdateContactsHashes(Context context, long time) {
        saveLongValue(context, time, "contacts_hashes_updated");
    }

    public static boolean getLastWifiConnectedState(Context context) {
        return getBoolValue(context, "last_wifi_connected", false);
    }

    public static void saveLastWifiConnectedState(Context context, boolean connected) {
        saveBoolValue(context, connected, "last_wifi_connected");
    }

    /** The retry interval of the event uploader stored under key, 1 minute until doubled. */
    public static long getEventUploaderInterval(Context context, String key) {
        return getLongValue(context, key, DEFAULT_EVENT_UPLOADER_INTERVAL);
    }

    public static long getLastStartedEventUploaderFromNetworkStateReceiverTime(Context context) {
        return getLongValue(context, "event_uploader_network_last_start", 0L);
    }

    public static void saveLastStartedEventUploaderFromNetworkStateReceiverTime(Context context) {
        saveLongValue(context, System.currentTimeMillis(), "event_uploader_network_last_start");
    }

    public static boolean didShowTrackingModeDialogForGroup(Context context, String groupId) {
        return getBoolValue(context, "tracking_mode_dialog_shown_" + groupId, false);
    }

    public static void setShowedTrackingModeDialogForTheFirstTimeForGroup(Context context, String groupId) {
        saveBoolValue(context, true, "tracking_mode_dialog_shown_" + groupId);
    }
}
