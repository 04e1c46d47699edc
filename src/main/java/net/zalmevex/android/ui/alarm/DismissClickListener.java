/*
 * Handles the cancel button; because the dialog is not cancelable, this and the action buttons are
 * the only ways it closes.
 */
package net.zalmevex.android.ui.alarm;

import android.view.View;

final class DismissClickListener implements View.OnClickListener {

    private final AlarmDialog dialog;

    private DismissClickListener(AlarmDialog dialog) {
        this.dialog = dialog;
    }

    public static View.OnClickListener create(AlarmDialog dialog) {
        return new DismissClickListener(dialog);
    }

    @Override public final void onClick(View v) {
        dialog.dismiss();
    }
}
