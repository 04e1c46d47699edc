/*
 * Sends per-circle tracking-mode changes to the server on a worker thread, stores the returned
 * user model and triggers a basic account refresh. Back on the main thread it reports to a
 * ResultCallback and logs one analytics event per changed circle. applyTrackingMode moves circles
 * to one mode and saves their earlier modes in the last_tracking_mode preference.
 * restoreTrackingModes later sends that saved map back for the listed circles and deletes the key.
 * Both helpers start the task without a callback.
 */
package net.zalmevex.android.util;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.zalmevex.android.FamilonetApplication;
import net.zalmevex.android.api.FamilonetException;
import net.zalmevex.android.model.UserModel;
import net.zalmevex.android.persistance.DataStore;
import net.zalmevex.android.persistance.FamilonetPreferences;
import net.zalmevex.android.service.RefreshAccountService;
import net.zalmevex.android.tracking.AnalyticsTracker;

import org.json.JSONException;
import org.json.JSONObject;

public final class TrackingModeUpdateTask extends AsyncTask<Void, Object, TrackingModeUpdateTask.TrackingResult> {

    /**
     * When null, onPostExecute does nothing, so neither a callback nor any analytics event
     * follows.
     */
    private final ResultCallback listener;
    private final Context context;
    /**
     * Passed to updateUser: false from the public constructor, the caller's choice in
     * applyTrackingMode, and true on restore.
     */
    private final boolean forceUpdate;
    private final Map<String, String> trackingModes;

    @Override
    protected final TrackingModeUpdateTask.TrackingResult doInBackground(final Void... params) {
        return this.updateTrackingModes();
    }

    @Override
    protected final void onPostExecute(final TrackingResult trackingResult) {
        if (this.listener != null && trackingResult == null) {
            // Nothing was sent (no modes or no current user); still report, so the caller can finish.
            this.listener.onSuccess();
        } else if (this.listener != null) {
            if (trackingResult.error != null) {
                this.listener.onError(trackingResult.error);
            } else {
                this.listener.onSuccess();
                final AnalyticsTracker tracker =
                        AnalyticsTracker.getInstance(context);
                final Map<String, String> oldModes = trackingResult.oldModes;
                final Map<String, String> newModes = trackingResult.newModes;
                try {
                    // For example, old {c1=never} and new {c1=anytime, c2=never} log c1 as never
                    // to anytime and c2 as anytime to never.
                    for (Map.Entry<String, String> entry : newModes.entrySet()) {
                        JSONObject details = new JSONObject();
                        details.put("New", entry.getValue());
                        String circleId = entry.getKey();
                        String oldValue = oldModes.get(circleId);
                        if (oldValue == null) {
                            oldValue = "anytime";
                        }
                        details.put("Old", oldValue);
                        tracker.trackEvent("Tracking mode changed", details, circleId);
                    }
                } catch (JSONException e) {
                    // Rethrown unchecked on the main thread, after onSuccess has already run.
                    throw new RuntimeException("could not track subscription change", e);
                }
            }
        }
    }

    private TrackingModeUpdateTask(final Context context, final ResultCallback listener, final boolean forceUpdate, final Map<String, String> trackingModes) {
        this.listener = listener;
        this.forceUpdate = forceUpdate;
        this.trackingModes = trackingModes;
        this.context = context;
    }

    public TrackingModeUpdateTask(final Context context, final ResultCallback listener, final Map<String, String> trackingModes) {
        this(context, listener, false, trackingModes);
    }

    public static void applyTrackingMode(final Map<String, String> trackingModes, final String targetMode, final Context context, final boolean forceUpdate) {

        final Map<String, String> updateModes = new HashMap<String, String>();
        for (Map.Entry<String, String> entry : trackingModes.entrySet()) {
            // For example, {a=anytime, b=never} with target never sends only {a=never}.
            // TextUtils.equals treats two nulls as equal.
            if (!TextUtils.equals(entry.getValue(), targetMode)) {
                updateModes.put(entry.getKey(), targetMode);
            }
        }

        // Stays {} when nothing needs changing, which overwrites any modes saved earlier.
        final JSONObject trackingModesStoredObj = new JSONObject();
        if (!updateModes.isEmpty()) {
            new TrackingModeUpdateTask(context, null, forceUpdate, updateModes).execute();
            // Saves the full original map, including circles already at the target.
            for (Map.Entry<String, String> trackingModeEntry : trackingModes.entrySet()) {
                try {
                    trackingModesStoredObj.put(trackingModeEntry.getKey(), trackingModeEntry.getValue());
                } catch (JSONException ignored) {
                }
            }
        }

        FamilonetPreferences.getSharedPreferences(context).edit().putString("last_tracking_mode", trackingModesStoredObj.toString()).commit();
    }

    /**
     * Saved {a=anytime, b=never} with circleIds [b] sends {b=never} with forceUpdate true, then
     * removes the whole key, so a's entry is dropped too. A JSON error keeps the entries read
     * before it.
     */
    public static void restoreTrackingModes(final Context context, final List<String> circleIds) {
        final Map<String, String> restoreModes = new HashMap<String, String>();
        try {
            final JSONObject trackingModesStoredObj = new JSONObject(FamilonetPreferences.getSharedPreferences(context).getString("last_tracking_mode", "{}"));
            final Iterator<String> keys = trackingModesStoredObj.keys();
            while (keys.hasNext()) {
                final String key = keys.next();
                if (trackingModesStoredObj.has(key) && circleIds.contains(key)) {
                    restoreModes.put(key, trackingModesStoredObj.getString(key));
                }
            }
        } catch (JSONException ignored) {
        }

        if (!restoreModes.isEmpty()) {
            new TrackingModeUpdateTask(context, null, true, restoreModes).execute();

            // When no saved circle matches, the key stays for a later call.
            FamilonetPreferences.getSharedPreferences(context).edit().remove("last_tracking_mode").commit();
        }
    }

    /**
     * Returns null when there is nothing to send or there is no current user, and onPostExecute
     * reports that as success. Only a FamilonetException is turned into an error result.
     */
    private TrackingModeUpdateTask.TrackingResult updateTrackingModes() {
        TrackingResult trackingResult = null;
        try {
            final FamilonetApplication contextApp = (FamilonetApplication) this.context.getApplicationContext();
            final UserModel currentUser = DataStore.from(contextApp).getCurrentUser();
            if (this.trackingModes != null && this.trackingModes.size() != 0 && currentUser != null) {
                final Map<String, String> oldTrackingModes = currentUser.getTracking();
                final UserModel newUser = new UserModel();
                // The copy keeps changeTrackingModes away from the getTracking map, which is
                // reported as oldModes.
                newUser.setTracking(new HashMap<String, String>(oldTrackingModes));
                newUser.changeTrackingModes(this.trackingModes);
                DataStore.from(contextApp).storeModel(contextApp.familonet.updateUser(newUser, this.forceUpdate));
                RefreshAccountService.refreshAccountBasic(this.context);
                trackingResult = new TrackingResult(null, oldTrackingModes, trackingModes);
            }
        } catch (FamilonetException e) {
            trackingResult = new TrackingResult(e, null, null);
        }
        return trackingResult;
    }

    /**
     * Either error is set and both maps are null, or error is null and both maps are set.
     */
    static final class TrackingResult {
        final FamilonetException error;
        final Map<String, String> oldModes;
        final Map<String, String> newModes;

        TrackingResult(FamilonetException error, Map<String, String> oldModes,
                       Map<String, String> newModes) {
            this.error = error;
            this.oldModes = oldModes;
            this.newModes = newModes;
        }
    }

}
