/*
 * Editor-action listener that checks the trimmed name length, then shows one of two inline errors
 * or clears the error. It never blocks or saves.
 */
package net.zalmevex.android.fragments;

import android.view.KeyEvent;
import android.widget.TextView;

import net.zalmevex.android.beta.R;

final class NameEditListener implements TextView.OnEditorActionListener {

    private final ProfileEditFragment fragment;

    private NameEditListener(final ProfileEditFragment fragment) {
        this.fragment = fragment;
    }

    public static TextView.OnEditorActionListener create(
            final ProfileEditFragment fragment) {

        return new NameEditListener(fragment);
    }

    @Override
    public final boolean onEditorAction(
            final TextView editView,
            final int actionId,
            final KeyEvent keyEvent) {

        final String nameValue = editView.getText().toString().trim();
        final int minlength = 1;
        final int maxlength = 35;

        // Because the test is <=, a one-character name also counts as too short: "A" has length 1
        // and fails, while "Al" has 2 and passes. Thirty-six or more characters get the max-length
        // error, and 35 passes.
        if (nameValue.length() <= minlength) {
            editView.setError(fragment.getString(
                    R.string.member_model_error_name_to_short));

        } else if (nameValue.length() > maxlength) {
            editView.setError(fragment.getString(
                    R.string.register_name_max_length_error_msg,
                    maxlength));
        } else {
            editView.setError(null);
        }

        return false;
    }
}
