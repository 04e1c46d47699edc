/*
 * A stateless click listener that dismisses the dialog whose button was tapped. It is handed out
 * as one shared instance created when the class loads.
 */
package net.zalmevex.android.ui;

import android.content.DialogInterface;

final class DismissClickListener implements DialogInterface.OnClickListener {
    private static final DismissClickListener instance = new DismissClickListener();

    public static DialogInterface.OnClickListener getInstance() {
        return instance;
    }

    private DismissClickListener() {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
