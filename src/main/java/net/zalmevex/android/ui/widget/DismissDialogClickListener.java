package net.zalmevex.android.ui.widget;

import android.app.Dialog;
import android.view.View;

/**
 * A click listener that dismisses a dialog.
 */
public final class DismissDialogClickListener implements View.OnClickListener {

    private final Dialog dialog;

    private DismissDialogClickListener(Dialog dialog) {
        this.dialog = dialog;
    }

    /**
     * Create a click listener that dismisses the given dialog.
     * @param dialog    Dialog to dismiss.
     * @return          Click listener.
     */
    public static View.OnClickListener create(Dialog dialog) {
        return new DismissDialogClickListener(dialog);
    }

    @Override
    public final void onClick(View view) {
        // The clicked view is ignored. The same listener can be set on several buttons of one
        // dialog.
        dialog.dismiss();
    }

}
