/*
 * Shared stateless dialog button listener that only dismisses the dialog. The delete confirmation
 * uses it as its cancel action.
 */
package net.zalmevex.android.fragments;

import android.content.DialogInterface;

final class DismissDialogListener implements DialogInterface.OnClickListener {
    private static final DismissDialogListener INSTANCE = new DismissDialogListener();

    private DismissDialogListener() {
    }

    public static DialogInterface.OnClickListener instance() {
        return INSTANCE;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        dialog.dismiss();
    }
}
