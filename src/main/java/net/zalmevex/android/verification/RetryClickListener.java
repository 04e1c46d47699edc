/*
 * Turns a dialog button press into a retry request on the fragment it was created with. This
 * handler does not dismiss the dialog itself.
 */
package net.zalmevex.android.verification;

import android.content.DialogInterface;

final class RetryClickListener implements DialogInterface.OnClickListener {

    private final VerificationFragment fragment;

    private RetryClickListener(VerificationFragment fragment) {
        this.fragment = fragment;
    }

    public static DialogInterface.OnClickListener create(VerificationFragment fragment) {
        return new RetryClickListener(fragment);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.onRetryRequested();
    }
}
