/*
 * Registers the device's GCM token with the backend on the IntentService worker thread.
 * startRegistration queues an intent carrying a force flag, and onCreate resolves the application,
 * data store and API client for the service instance. onHandleIntent fetches the current
 * InstanceID token and compares it with the token saved under "last-gcm-token" in the default
 * shared preferences. It sends the token through updateSettings only when the user holds a
 * long-lived token and either the token changed or force was requested. That saved token decides
 * whether later runs contact the server.
 */
package net.zalmevex.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.google.android.gms.iid.InstanceID;

import java.io.IOException;

import net.zalmevex.android.FamilonetApplication;
import net.zalmevex.android.api.Familonet;
import net.zalmevex.android.api.FamilonetException;
import net.zalmevex.android.beta.R;
import net.zalmevex.android.model.SettingsModel;
import net.zalmevex.android.persistance.DataStore;
import net.zalmevex.android.util.common.AccountUtils;
import timber.log.Timber;

public class GcmRegistrationIntentService extends IntentService {

    private FamilonetApplication app;
    private Familonet api;
    private DataStore dataStore;

    public GcmRegistrationIntentService() {
        super("GcmRegistrationIntentService");
    }

    /**
     * Passing true makes the run send the token even when it matches the saved one; the InstanceID
     * refresh callback passes false.
     */
    public static void startRegistration(Context context, boolean force) {
        Intent i = new Intent(context, GcmRegistrationIntentService.class);
        i.putExtra("extra-force", force);
        context.startService(i);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        app = FamilonetApplication.from(getApplicationContext());
        dataStore = DataStore.from(app);
        api = app.familonet;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Register the GCM token with the backend
        boolean isTokenChanged = false;
        boolean force = false;

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);

        try {
            InstanceID instanceID = InstanceID.getInstance(this);
            // getToken does blocking network work and can throw IOException, which is why it runs
            // in onHandleIntent off the main thread.
            String token = instanceID.getToken(getString(R.string.gcm_sender_id), "GCM", null);
            String lastToken = preferences.getString("last-gcm-token", null);
            Timber.d("lastToken present: %s, new token present: %s", lastToken != null, token != null);
            // check whether token has changed
            if (!TextUtils.equals(lastToken, token)) {
                isTokenChanged = true;
            }
            if (intent != null && intent.getBooleanExtra("extra-force", false)) {
                force = true;
            }
            boolean logged_in = AccountUtils.hasLongLivedToken(app);
            Timber.d("changed: %s, force: %s, authenticated: %s", isTokenChanged, force, logged_in);
            // While logged out nothing is sent and the saved token is left alone, so the change is
            // still detected on a run after login.
            if (logged_in && (isTokenChanged || force)) {
                SettingsModel settings = new SettingsModel();
                settings.setGcm(token);
                settings = api.updateSettings(settings);
                // store settings for later
                dataStore.storeModel(settings);
                // The token is saved only after updateSettings returned, so a failed upload keeps
                // the old value and the next run tries again.
                preferences.edit().putString("last-gcm-token", token).apply();
            }
        } catch (IOException | FamilonetException e) {
            Timber.w(e, e.getMessage());
            // Forget the stored token so that the next run registers again.
            preferences.edit().remove("last-gcm-token").apply();
        }
    }
}
