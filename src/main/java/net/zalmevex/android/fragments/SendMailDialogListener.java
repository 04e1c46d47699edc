/*
 * Dialog button handler that opens a mail composer addressed to the shown member's email as a
 * mailto: URI. ACTION_SENDTO lets the user pick the mail app.
 */
package net.zalmevex.android.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

final class SendMailDialogListener implements DialogInterface.OnClickListener {
    final MemberInfoFragment fragment;

    SendMailDialogListener(MemberInfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        fragment.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + fragment.user.getEmail())));
    }
}
