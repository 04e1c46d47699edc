/*
 * Handles the profile button by dismissing the dialog and starting ProfileActivity for the user
 * shown. The user's id is passed under the USER_ID extra.
 */
package net.zalmevex.android.ui.alarm;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import net.zalmevex.android.activities.ProfileActivity;

final class ProfileClickListener implements View.OnClickListener {

    private final AlarmDialog dialog;
    private final FragmentActivity activity;
    private final String userId;

    private ProfileClickListener(AlarmDialog dialog, FragmentActivity activity, String userId) {
        this.dialog = dialog;
        this.activity = activity;
        this.userId = userId;
    }

    public static View.OnClickListener create(AlarmDialog dialog, FragmentActivity activity,
            String userId) {
        return new ProfileClickListener(dialog, activity, userId);
    }

    @Override public final void onClick(View v) {
        dialog.dismiss();
        Intent profile = new Intent(activity, ProfileActivity.class);
        // ProfileActivity has to read the id under this same key; the value is the id that create
        // was called with, not one taken from the loaded model.
        profile.putExtra("USER_ID", userId);
        activity.startActivity(profile);
    }
}
