/*
 * Positive button of the logout dialog. It dismisses the dialog, then calls the fragment's logout,
 * which logs out the application and finishes the activity with RESULT_OK.
 */
package net.zalmevex.android.fragments;

import android.content.DialogInterface;

final class ConfirmLogoutDialogListener implements DialogInterface.OnClickListener {
    private final MyAccountFragment fragment;

    private ConfirmLogoutDialogListener(MyAccountFragment fragment) {
        this.fragment = fragment;
    }

    public static DialogInterface.OnClickListener create(MyAccountFragment fragment) {
        return new ConfirmLogoutDialogListener(fragment);
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        fragment.logout();
    }
}
