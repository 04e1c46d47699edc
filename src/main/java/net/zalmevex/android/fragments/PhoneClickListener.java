/*
 * Shows the member's phone number in a text dialog whose action button, through
 * CallDialogListener, opens the dialer. MemberInfoFragment attaches this to the phone row.
 */
package net.zalmevex.android.fragments;

import android.view.View;

import net.zalmevex.android.beta.R;
import net.zalmevex.android.ui.DialogHelper;

final class PhoneClickListener implements View.OnClickListener {
    final MemberInfoFragment fragment;

    PhoneClickListener(MemberInfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        DialogHelper.showTextViewDialog(fragment.getActivity(), R.string.member_model_phone, fragment.user.getPhone(), R.string.actionbar_title_call, new CallDialogListener(fragment));
    }
}
