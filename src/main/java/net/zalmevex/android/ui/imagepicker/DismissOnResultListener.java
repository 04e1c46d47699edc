/*
 * Wraps a ChoiceListener so that choosing an image first dismisses the picker's progress dialog.
 * It then forwards the intent to the wrapped listener, if one was given.
 */
package net.zalmevex.android.ui.imagepicker;

import android.content.Intent;

public final class DismissOnResultListener implements ImageChoiceAdapter.ChoiceListener {
    private final ImageChoiceAdapter.ChoiceListener listener;
    private final ImagePicker picker;

    public DismissOnResultListener(ImagePicker picker, ImageChoiceAdapter.ChoiceListener listener) {
        this.listener = listener;
        this.picker = picker;
    }

    @Override
    public final void onChoice(final Intent choice) {
        final ImagePicker imagePicker = this.picker;
        final ImageChoiceAdapter.ChoiceListener choiceListener = this.listener;

        // progressDialog must be set on the picker before a choice arrives, since it is dismissed
        // here without a null check.
        imagePicker.progressDialog.dismiss();

        if (choiceListener != null) {
            choiceListener.onChoice(choice);
        }
    }
}
