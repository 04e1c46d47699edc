/*
 * Dialog button handler that opens the phone dialer with the shown member's number as a tel: URI.
 * ACTION_DIAL only fills in the number; the user still places the call.
 */
package net.zalmevex.android.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

final class CallDialogListener implements DialogInterface.OnClickListener {
    final MemberInfoFragment fragment;

    CallDialogListener(MemberInfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        fragment.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + fragment.user.getPhone())));
    }
}
