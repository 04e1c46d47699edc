/*
 * A checkbox listener that saves the checked state as "true" or "false" under the precise location
 * dialog key. It looks up the DataStore from the activity on every change instead of holding one.
 */
package net.zalmevex.android.ui;

import android.app.Activity;
import android.widget.CompoundButton;

import net.zalmevex.android.persistance.DataStore;

public final class PreciseDialogToggleListener implements CompoundButton.OnCheckedChangeListener {
    private final Activity activity;

    public static CompoundButton.OnCheckedChangeListener create(Activity activity) {
        return new PreciseDialogToggleListener(
                activity
        );
    }

    private PreciseDialogToggleListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        DataStore store = DataStore.from(activity);
        store.saveSetting("location_precise_dialog_activated_main", String.valueOf(isChecked));
    }
}
