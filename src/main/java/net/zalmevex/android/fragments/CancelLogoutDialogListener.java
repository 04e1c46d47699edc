/*
 * Stateless handler for the logout dialog's negative button. It only dismisses the dialog, so the
 * one instance from getInstance serves every such dialog.
 */
package net.zalmevex.android.fragments;

import android.content.DialogInterface;

final class CancelLogoutDialogListener implements DialogInterface.OnClickListener {
    private static final CancelLogoutDialogListener INSTANCE = new CancelLogoutDialogListener();

    private CancelLogoutDialogListener() {
    }

    public static DialogInterface.OnClickListener getInstance() {
        return INSTANCE;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
