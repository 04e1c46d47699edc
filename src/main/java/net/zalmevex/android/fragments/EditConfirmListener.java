/*
 * Wraps a dialog's confirm-button listener so the EditText's current text is copied into the
 * fragment's pendingValue before the wrapped listener validates and saves it.
 */
package net.zalmevex.android.fragments;

import android.view.View;
import android.widget.EditText;

final class EditConfirmListener implements View.OnClickListener {

    private final ProfileEditFragment fragment;
    private final EditText text;
    private final View.OnClickListener listener;

    private EditConfirmListener(
            final ProfileEditFragment fragment,
            final EditText text,
            final View.OnClickListener listener) {

        this.fragment = fragment;
        this.text = text;
        this.listener = listener;
    }

    public static View.OnClickListener create(
            final ProfileEditFragment fragment,
            final EditText text,
            final View.OnClickListener listener) {

        return new EditConfirmListener(fragment, text, listener);
    }

    @Override
    public final void onClick(
            final View confButton) {

        // The order matters: the wrapped listener reads pendingValue, so it has to be set first.
        fragment.pendingValue = text.getText().toString();
        listener.onClick(confButton);
    }
}
