/*
 * Handles the dialog's call button by dismissing the dialog and opening the phone dialer prefilled
 * with the user's number. It uses an ACTION_DIAL intent, so the user still confirms before any
 * call is placed.
 */
package net.zalmevex.android.ui.alarm;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.view.View;

final class CallClickListener implements View.OnClickListener {

    private final AlarmDialog dialog;
    private final String phone;
    private final FragmentActivity activity;

    private CallClickListener(AlarmDialog dialog, String phone, FragmentActivity activity) {
        this.dialog = dialog;
        this.phone = phone;
        this.activity = activity;
    }

    public static View.OnClickListener create(AlarmDialog dialog, String phone,
            FragmentActivity activity) {
        return new CallClickListener(dialog, phone, activity);
    }

    @Override public final void onClick(View v) {
        dialog.dismiss();
        // The tel: scheme turns the stored number into a dial URI; the number is used as stored,
        // without formatting.
        String number = "tel:" + phone;
        Intent call = new Intent(Intent.ACTION_DIAL, Uri.parse(number));
        activity.startActivity(call);
    }
}
