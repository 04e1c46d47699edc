/*
 * A checkbox listener that saves its checked state as the string "true" or "false" under the main
 * location dialog key. Unlike the other toggle listeners, it writes to a DataStore passed in at
 * creation instead of looking one up on each change.
 */
package net.zalmevex.android.ui;

import android.widget.CompoundButton;

import net.zalmevex.android.persistance.DataStore;

public final class MainDialogToggleListener implements CompoundButton.OnCheckedChangeListener {
    private final DataStore store;

    public static CompoundButton.OnCheckedChangeListener create(DataStore store) {
        return new MainDialogToggleListener(
                store
        );
    }

    private MainDialogToggleListener(DataStore store) {
        this.store = store;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        store.saveSetting("location_dialog_activated_main", String.valueOf(isChecked));
    }
}
