/*
 * Dialog button handler that closes the given AlarmActivity unless its alertActive flag is true.
 * ErrorHandler uses it as the cancel button of the alarm-send error dialog.
 */
package net.zalmevex.android.util;

import android.content.DialogInterface;

import net.zalmevex.android.activities.AlarmActivity;

final class AlarmCancelListener implements DialogInterface.OnClickListener {
    private final AlarmActivity activity;

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int n) {
        if (!this.activity.alertActive) {
            this.activity.finish();
        }
    }

    private AlarmCancelListener(final AlarmActivity activity) {
        this.activity = activity;
    }

    public static DialogInterface.OnClickListener create(final AlarmActivity alarmActivity) {
        return new AlarmCancelListener(alarmActivity);
    }
}
