/*
 * Dialog button handler that only closes the dialog. VerificationFragment passes the one shared
 * instance to its back confirmation dialog next to BackDialogListener.
 */
package net.zalmevex.android.verification;

import android.content.DialogInterface;

final class DismissListener implements DialogInterface.OnClickListener {

    private static final DismissListener INSTANCE = new DismissListener();

    private DismissListener() {
        //stateless
    }

    public static DialogInterface.OnClickListener getInstance() {
        return INSTANCE;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
