/*
 * Save action for a dialog: a click closes the dialog, then starts FencesEditActivity for a new
 * fence from the given GroupActivity, passing the text field's contents.
 */
package net.zalmevex.android.ui.widget;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import net.zalmevex.android.activities.FencesEditActivity;
import net.zalmevex.android.activities.GroupActivity;

public final class SaveFenceClickListener implements View.OnClickListener {

    private final Dialog dialog;
    private final GroupActivity activity;
    private final EditText text;

    private SaveFenceClickListener(Dialog dialog, GroupActivity activity, EditText text) {
        this.dialog = dialog;
        this.activity = activity;
        this.text = text;
    }

    public static View.OnClickListener create(Dialog dialog, GroupActivity activity, EditText text) {
        return new SaveFenceClickListener(dialog, activity, text);
    }

    @Override
    public final void onClick(View view) {
        dialog.dismiss();
        // The text is read when the click happens, not when the listener is created, so any edits
        // made in the meantime are included.
        FencesEditActivity.startNewFence(activity, text.getText().toString());
    }

}
