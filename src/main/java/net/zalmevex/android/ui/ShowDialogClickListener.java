/*
 * Click handler for an inline warning box. It rebuilds the dialog when a refresh has made it
 * stale, clears the flag, then shows the dialog.
 */
package net.zalmevex.android.ui;

import android.view.View;

final class ShowDialogClickListener implements View.OnClickListener {
    private final ConsistencyWarningBox warningBox;

    public static ShowDialogClickListener create(ConsistencyWarningBox warningBox) {
        return new ShowDialogClickListener(warningBox);
    }

    private ShowDialogClickListener(ConsistencyWarningBox warningBox) {
        this.warningBox = warningBox;
    }

    @Override
    public final void onClick(View v) {
        // createDialog builds a new dialog and inner box from the current user and consistency
        // data.
        if (warningBox.needsDialogRebuild) {
            warningBox.createDialog();
        }
        warningBox.needsDialogRebuild = false;
        warningBox.dialog.show();
    }
}
