/*
 * A checkbox listener, used by LocationServiceHelper's dialog, that saves the checked state as
 * "true" or "false" under the specific location dialog key. It looks up the DataStore from the
 * context on each change.
 */
package net.zalmevex.android.ui;

import android.content.Context;
import android.widget.CompoundButton;

import net.zalmevex.android.persistance.DataStore;

final class SpecificDialogToggleListener implements CompoundButton.OnCheckedChangeListener {
    private final Context context;

    public static CompoundButton.OnCheckedChangeListener create(Context context) {
        return new SpecificDialogToggleListener(context);
    }

    private SpecificDialogToggleListener(Context context) {
        this.context = context;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        DataStore store = DataStore.from(context);
        store.saveSetting("location_dialog_activated_specific", String.valueOf(isChecked));
    }
}
