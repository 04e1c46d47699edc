/*
 * Click handler for the close button of a dialog-mode warning box; it dismisses the dialog that
 * box holds.
 */
package net.zalmevex.android.ui;

import android.view.View;

final class DismissDialogClickListener implements View.OnClickListener {
    private final ConsistencyWarningBox warningBox;

    public static DismissDialogClickListener create(ConsistencyWarningBox warningBox) {
        return new DismissDialogClickListener(warningBox);
    }

    private DismissDialogClickListener(ConsistencyWarningBox warningBox) {
        this.warningBox = warningBox;
    }

    @Override
    public final void onClick(View v) {
        // The dialog field was set from the constructor argument.
        warningBox.dialog.dismiss();
    }
}
