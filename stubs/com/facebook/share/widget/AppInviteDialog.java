// Stand-in for the Facebook SDK's com.facebook.share.widget.AppInviteDialog: with the SDK initialized
// and an application id set it can show; show logs the invite and presents its link in a plain
// dialog instead of Facebook's web dialog (nothing is sent).
package com.facebook.share.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.util.Log;

import com.facebook.FacebookSdk;
import com.facebook.share.model.AppInviteContent;

public final class AppInviteDialog {

    private AppInviteDialog() {
    }

    public static boolean canShow() {
        return FacebookSdk.isInitialized() && FacebookSdk.getApplicationId() != null;
    }

    public static void show(Activity activity, AppInviteContent content) {
        Log.i("AppInviteDialog", "app invite applinkUrl=" + content.getApplinkUrl()
                + " previewImageUrl=" + content.getPreviewImageUrl());
        new AlertDialog.Builder(activity)
                .setTitle("App Invite")
                .setMessage(content.getApplinkUrl())
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
