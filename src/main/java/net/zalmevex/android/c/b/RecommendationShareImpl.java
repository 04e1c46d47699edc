/*
 * Shares a recommendation text through the system share chooser and records that the chooser was
 * opened. share builds a plain-text send intent from string resources and wraps it in a chooser.
 * It starts the chooser from the caller's activity, then logs a screen view and a recommendation
 * event tagged with the active group id and the channel "Others".
 */
package net.zalmevex.android.c.b;

import android.app.Activity;
import android.content.Intent;

import net.zalmevex.android.FamilonetApplication;
import net.zalmevex.android.beta.R;
import net.zalmevex.android.persistance.DataStore;
import net.zalmevex.android.tracking.AnalyticsTracker;
import net.zalmevex.android.tracking.ScreenTrackingSupport;

public final class RecommendationShareImpl implements RecommendationShare {

    private final FamilonetApplication application;
    private final AnalyticsTracker analytics;
    private final DataStore dataStore;

    public RecommendationShareImpl(FamilonetApplication application, AnalyticsTracker analytics, DataStore dataStore) {
        this.application = application;
        this.analytics = analytics;
        this.dataStore = dataStore;
    }

    @Override
    public void share(Activity activity) {
        // Both the message body and the chooser title come from application resources, so the
        // caller's activity is used only to launch the chooser.
        Intent sendIntent = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, application.getString(R.string.prompt_recommendation_sms_content));
        Intent shareIntent = Intent.createChooser(sendIntent, application.getString(R.string.settings_share_some_love));

        // Tracking runs right after the chooser is started, so it counts opening the chooser,
        // whether or not the user goes on to send anything.
        if (shareIntent != null) {
            activity.startActivity(shareIntent);
            ScreenTrackingSupport.ScreenTrackingUtils.trackScreenView("screen_recommendation", application);
            String activeGroupId = dataStore.getActiveGroupId();
            analytics.trackRecommendation(activeGroupId, "Others");
        }
    }
}
