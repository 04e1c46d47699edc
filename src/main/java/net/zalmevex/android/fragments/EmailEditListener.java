/*
 * Editor-action listener for the email field that shows or clears an inline error, depending on
 * whether the trimmed text passes AppUtils.isValidEmail. It only marks the field and never saves.
 */
package net.zalmevex.android.fragments;

import android.view.KeyEvent;
import android.widget.TextView;

import net.zalmevex.android.beta.R;
import net.zalmevex.android.util.common.AppUtils;

final class EmailEditListener implements TextView.OnEditorActionListener {

    private final ProfileEditFragment fragment;

    private EmailEditListener(final ProfileEditFragment fragment) {
        this.fragment = fragment;
    }

    public static TextView.OnEditorActionListener create(
            final ProfileEditFragment fragment) {

        return new EmailEditListener(fragment);
    }

    @Override
    public final boolean onEditorAction(
            final TextView editView,
            final int actionId,
            final KeyEvent keyEvent) {

        final String emailValue = editView.getText().toString().trim();

        if (!AppUtils.isValidEmail(emailValue)) {
            editView.setError(fragment.getString(
                    R.string.member_model_error_email_invalid));
        } else {
            editView.setError(null);
        }

        // Returning false leaves the action unconsumed, so the IME's default handling still runs.
        return false;
    }
}
