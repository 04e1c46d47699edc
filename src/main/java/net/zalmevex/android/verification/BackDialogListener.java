/*
 * Handles the confirming button of the back dialog. It closes the dialog, then resets the owning
 * fragment's countdown, which cancels and rebuilds its timer.
 */
package net.zalmevex.android.verification;

import android.content.DialogInterface;

final class BackDialogListener implements DialogInterface.OnClickListener {

    private final VerificationFragment fragment;

    private BackDialogListener(VerificationFragment fragment) {
        this.fragment = fragment;
    }

    public static DialogInterface.OnClickListener create(VerificationFragment fragment) {
        return new BackDialogListener(fragment);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        fragment.resetCountDown();
    }
}
