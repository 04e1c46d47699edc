/*
 * On dialog cancel, resets the picker's currentUri to originalUri, the value last given to setUri,
 * or to null when there is none. This undoes any later change to currentUri.
 */
package net.zalmevex.android.ui.imagepicker;

import android.content.DialogInterface;

public final class ImagePickerCancelListener implements DialogInterface.OnCancelListener {
    private final ImagePicker picker;

    private ImagePickerCancelListener(ImagePicker picker) {
        this.picker = picker;
    }

    public static DialogInterface.OnCancelListener create(ImagePicker picker) {
        return new ImagePickerCancelListener(picker);
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (this.picker.originalUri != null) {
            this.picker.currentUri = this.picker.originalUri;
        } else {
            this.picker.currentUri = null;
        }
    }
}
