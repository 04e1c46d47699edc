/*
 * Positive button of the delete-account dialog. It dismisses the dialog, shows a loading dialog
 * stored on the fragment, and starts the fragment's DeleteAccountTask.
 */
package net.zalmevex.android.fragments;

import android.content.DialogInterface;

import net.zalmevex.android.ui.loading.LoadingDialog;

final class ConfirmDeleteDialogListener implements DialogInterface.OnClickListener {
    private final MyAccountFragment fragment;

    private ConfirmDeleteDialogListener(MyAccountFragment fragment) {
        this.fragment = fragment;
    }

    public static DialogInterface.OnClickListener create(MyAccountFragment fragment) {
        return new ConfirmDeleteDialogListener(fragment);
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // This must be set before execute, because the task's onPostExecute cancels it and then
        // clears it.
        fragment.loadingDialog = LoadingDialog.show(fragment.getActivity());
        fragment.new DeleteAccountTask().execute();
    }
}
