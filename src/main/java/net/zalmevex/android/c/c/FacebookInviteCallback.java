/*
 * Runs once the Facebook SDK finishes initializing. If the app invite dialog can be shown, it
 * opens the dialog on the stored activity with an app link and a preview image taken from
 * resources. It reads the application, data store and tracker from the package-private fields of
 * its owning FacebookInviter, then records the invite against the active group.
 */
package net.zalmevex.android.c.c;

import android.app.Activity;

import com.facebook.FacebookSdk;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.widget.AppInviteDialog;

import net.zalmevex.android.beta.R;

final class FacebookInviteCallback implements FacebookSdk.InitializeCallback {
    private final FacebookInviter owner;
    private final Activity activity;

    FacebookInviteCallback(FacebookInviter owner, Activity activity) {
        this.owner = owner;
        this.activity = activity;
    }

    @Override
    public void onInitialized() {
        // When canShow is false, no dialog appears and no recommendation is tracked.
        if (AppInviteDialog.canShow()) {
            String appLinkUrl, previewImageUrl;

            appLinkUrl = owner.application.getString(R.string.facebbok_invite_app_link);
            previewImageUrl = owner.application.getString(R.string.facebbok_invite_app_img);

            AppInviteDialog.show(activity, new AppInviteContent.Builder().setApplinkUrl(appLinkUrl)
                    .setPreviewImageUrl(previewImageUrl)
                    .build());
            // Tracking follows the show call, so it records that the dialog was opened, not that
            // an invite was sent.
            String activeGroupId = owner.dataStore.getActiveGroupId();
            owner.analytics.trackRecommendation(activeGroupId, "Facebook App Invite");
        }
    }
}
