/*
 * Click handler for the settings button of a dialog-mode warning box. It closes that box's dialog,
 * then opens the Settings screen for the action refreshAlerts chose: one specific screen, or the
 * general one.
 */
package net.zalmevex.android.ui;

import android.content.Intent;
import android.view.View;

final class OpenSettingsClickListener implements View.OnClickListener {
    private final ConsistencyWarningBox warningBox;
    private final String settingsAction;

    public static OpenSettingsClickListener create(ConsistencyWarningBox warningBox, String settingsAction) {
        return new OpenSettingsClickListener(warningBox, settingsAction);
    }

    private OpenSettingsClickListener(ConsistencyWarningBox warningBox, String settingsAction) {
        this.warningBox = warningBox;
        this.settingsAction = settingsAction;
    }

    @Override
    public final void onClick(View v) {
        warningBox.dialog.dismiss();
        // The box's context starts the activity, using the action string as the Intent action.
        warningBox.getContext().startActivity(new Intent(settingsAction));
    }
}
