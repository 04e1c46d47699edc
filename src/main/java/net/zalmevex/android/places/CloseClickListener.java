/*
 * Click listener that closes the settings activity it was created for by calling finish(); the
 * private constructor means instances come only from create().
 */
package net.zalmevex.android.places;

import android.view.View;

final class CloseClickListener implements View.OnClickListener {
    private final FencesSettingsActivity activity;

    private CloseClickListener(final FencesSettingsActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(final FencesSettingsActivity activity) {
        return new CloseClickListener(activity);
    }

    @Override
    public final void onClick(final View view) {
        activity.finish();
    }
}
