/*
 * Stateless dialog button handler that just closes the dialog it is attached to. getInstance hands
 * out one shared instance instead of new objects.
 */
package net.zalmevex.android.verification;

import android.content.DialogInterface;

final class PhoneDismissListener implements DialogInterface.OnClickListener {

    private static final PhoneDismissListener INSTANCE = new PhoneDismissListener();

    private PhoneDismissListener() {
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
