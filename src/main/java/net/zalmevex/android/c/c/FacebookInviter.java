/*
 * Starts Facebook app invites by initializing the Facebook SDK with the app id from resources.
 * launchInvite passes a FacebookInviteCallback, so the invite dialog opens after initialization.
 * invite passes no callback, so it only initializes the SDK. The fields are package-private so
 * that the callback can reach them.
 */
package net.zalmevex.android.c.c;

import android.app.Activity;

import com.facebook.FacebookSdk;

import net.zalmevex.android.FamilonetApplication;
import net.zalmevex.android.beta.R;
import net.zalmevex.android.persistance.DataStore;
import net.zalmevex.android.tracking.AnalyticsTracker;

public final class FacebookInviter implements FacebookInviteAction {

    final FamilonetApplication application;
    final AnalyticsTracker analytics;
    final DataStore dataStore;

    public FacebookInviter(FamilonetApplication application, AnalyticsTracker analytics, DataStore dataStore) {
        this.application = application;
        this.analytics = analytics;
        this.dataStore = dataStore;
    }

    @Override
    public void launchInvite(Activity activity) {
        inviteWithCallback(new FacebookInviteCallback(this, activity));
    }

    @Override
    public void invite() {
        inviteWithCallback(null);
    }

    private void inviteWithCallback(FacebookSdk.InitializeCallback callback) {
        // The application id is set before sdkInitialize on every call, so each initialization
        // uses the resource value.
        FacebookSdk.setApplicationId(application.getString(R.string.facebook_app_id));
        FacebookSdk.sdkInitialize(application, callback);
    }

}
