/*
 * Click listener that opens the fence editor of the settings activity it was created for;
 * instances come only from the static create() factory.
 */
package net.zalmevex.android.places;

import android.view.View;

final class EditClickListener implements View.OnClickListener {
    private final FencesSettingsActivity activity;

    private EditClickListener(final FencesSettingsActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(final FencesSettingsActivity activity) {
        return new EditClickListener(activity);
    }

    @Override
    public final void onClick(final View view) {
        activity.openEditor();
    }
}
