/*
 * Handles the dialog's chat button by dismissing the dialog and then handing the activity to
 * GroupActivity.launchPageOne to open the group screen.
 */
package net.zalmevex.android.ui.alarm;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import net.zalmevex.android.activities.GroupActivity;

final class ChatClickListener implements View.OnClickListener {

    private final AlarmDialog dialog;
    private final FragmentActivity activity;

    private ChatClickListener(AlarmDialog dialog, FragmentActivity activity) {
        this.dialog = dialog;
        this.activity = activity;
    }

    public static View.OnClickListener create(AlarmDialog dialog, FragmentActivity activity) {
        return new ChatClickListener(dialog, activity);
    }

    @Override public final void onClick(View v) {
        // Dismissed before the launch, as in every other button listener of the dialog.
        dialog.dismiss();
        GroupActivity.launchPageOne(activity);
    }
}
