/*
 * Dialog button handler that calls onAlertRequested on the given AlarmActivity. ErrorHandler uses
 * it as the try-again button of the alarm-send error dialog.
 */
package net.zalmevex.android.util;

import android.content.DialogInterface;

import net.zalmevex.android.activities.AlarmActivity;

final class AlarmRetryListener implements DialogInterface.OnClickListener {
    private final AlarmActivity activity;

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int n) {
        this.activity.onAlertRequested();
    }

    private AlarmRetryListener(final AlarmActivity activity) {
        this.activity = activity;
    }

    public static DialogInterface.OnClickListener create(final AlarmActivity alarmActivity) {
        return new AlarmRetryListener(alarmActivity);
    }
}
