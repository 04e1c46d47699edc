package net.zalmevex.android.ui.profile;

import android.app.AlertDialog;
import android.content.Context;

import net.zalmevex.android.beta.R;
import net.zalmevex.android.ui.DialogHelper;

/**
 * Explains the location modes the first time a member changes theirs in a group.
 */
public final class TrackingModeDialogHelper {

    /**
     * @param onDismiss runs once the dialog is closed, however it is closed
     */
    public void show(Context context, Runnable onDismiss) {
        AlertDialog dialog = new AlertDialog.Builder(context, DialogHelper.getDialogTheme())
                .setTitle(R.string.tracking_mode_dialog_title)
                .setMessage(R.string.tracking_mode_dialog_message)
                .setPositiveButton(android.R.string.ok, null)
                .create();
        dialog.setOnDismissListener(d -> onDismiss.run());
        dialog.show();
    }
}
