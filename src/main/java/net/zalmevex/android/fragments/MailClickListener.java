/*
 * Shows the member's email address in a text dialog whose action button, through
 * SendMailDialogListener, opens a mail composer. MemberInfoFragment attaches this only when an
 * email exists.
 */
package net.zalmevex.android.fragments;

import android.view.View;

import net.zalmevex.android.beta.R;
import net.zalmevex.android.ui.DialogHelper;

final class MailClickListener implements View.OnClickListener {
    final MemberInfoFragment fragment;

    MailClickListener(MemberInfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        DialogHelper.showTextViewDialog(fragment.getActivity(), R.string.member_model_email, fragment.user.getEmail(), R.string.actionbar_title_send_mail, new SendMailDialogListener(fragment));
    }
}
