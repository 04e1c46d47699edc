/*
 * Click handler for the delete-account row that asks for confirmation in an AlertDialog with the
 * shared dialog theme. No dismisses through CancelDeleteDialogListener; Yes hands off to
 * ConfirmDeleteDialogListener, which starts the deletion.
 */
package net.zalmevex.android.fragments;

import android.app.AlertDialog;
import android.view.View;

import net.zalmevex.android.beta.R;
import net.zalmevex.android.ui.DialogHelper;

final class DeleteAccountClickListener implements View.OnClickListener {
    private final MyAccountFragment fragment;

    private DeleteAccountClickListener(MyAccountFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(MyAccountFragment fragment) {
        return new DeleteAccountClickListener(fragment);
    }

    @Override
    public final void onClick(View v) {
        // Nothing happens while the fragment is detached, since the builder needs an activity.
        if (fragment.getActivity() != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity(),
                    DialogHelper.getDialogTheme());
            builder.setTitle(R.string.delete_account_title);
            builder.setMessage(fragment.getString(R.string.delete_account_title));
            builder.setNegativeButton(android.R.string.no, CancelDeleteDialogListener.getInstance());
            builder.setPositiveButton(android.R.string.yes, ConfirmDeleteDialogListener.create(fragment));
            builder.show();
        }
    }
}
