/*
 * Click handler for the logout row that asks for confirmation in an AlertDialog with the shared
 * dialog theme. Cancel dismisses through CancelLogoutDialogListener; Yes hands off to
 * ConfirmLogoutDialogListener, which logs out.
 */
package net.zalmevex.android.fragments;

import android.app.AlertDialog;
import android.view.View;

import net.zalmevex.android.beta.R;
import net.zalmevex.android.ui.DialogHelper;

final class LogoutClickListener implements View.OnClickListener {
    private final MyAccountFragment fragment;

    private LogoutClickListener(MyAccountFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(MyAccountFragment fragment) {
        return new LogoutClickListener(fragment);
    }

    @Override
    public final void onClick(View v) {
        // Nothing happens while the fragment is detached, since the builder needs an activity.
        if (fragment.getActivity() != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity(),
                    DialogHelper.getDialogTheme());
            builder.setTitle(R.string.actionbar_title_submenu_logout);
            builder.setMessage(R.string.logout_message);
            builder.setNegativeButton(android.R.string.cancel, CancelLogoutDialogListener.getInstance());
            builder.setPositiveButton(android.R.string.yes, ConfirmLogoutDialogListener.create(fragment));
            builder.show();
        }
    }
}
