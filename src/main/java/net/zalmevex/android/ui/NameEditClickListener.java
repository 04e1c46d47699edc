/*
 * Validates a name-editing dialog. It reads the field and rejects names shorter than three
 * characters with an inline error, leaving the dialog open. Otherwise it reports a changed name
 * through the callback and closes the dialog. Because this handler dismisses the dialog itself,
 * the dialog stays open while the input is invalid.
 */
package net.zalmevex.android.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import net.zalmevex.android.beta.R;
import net.zalmevex.android.callbacks.ValueCallback;
import net.zalmevex.android.util.CallbackUtils;

public final class NameEditClickListener implements View.OnClickListener {
    private final EditText nameField;
    private final Activity activity;
    private final String originalName;
    private final ValueCallback callback;
    private final AlertDialog dialog;

    public static View.OnClickListener create(EditText nameField, Activity activity, String originalName, ValueCallback
            callback, AlertDialog dialog) {
        return new NameEditClickListener(
                nameField,
                activity,
                originalName,
                callback,
                dialog
        );
    }

    private NameEditClickListener(EditText nameField, Activity activity, String originalName, ValueCallback callback,
                                  AlertDialog dialog) {
        this.nameField = nameField;
        this.activity = activity;
        this.originalName = originalName;
        this.callback = callback;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        // The text is trimmed first, so "  ab  " counts as 2 characters and fails the minimum of
        // 3.
        String name = nameField.getText().toString().trim();
        if (name.length() < 3) {
            nameField.setError(activity.getString(R.string.member_model_error_name_to_short));
        } else {
            // TextUtils.equals treats two nulls as equal. A name equal to originalName closes the
            // dialog without calling back.
            boolean nameChanged = !TextUtils.equals(name, originalName);
            if (nameChanged) {
                CallbackUtils.invokeValueCallback(callback, name);
            }
            dialog.dismiss();
        }
    }
}
