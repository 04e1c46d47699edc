/*
 * Keeps the address field's right padding and its clear button in step with whether the field
 * holds text. The fragment attaches it after any edit-mode text is already set, and on each change
 * it reads the fragment's addressField, addressClearButton, minTouchPadding and animDuration. An
 * empty field gets zero right padding and its button fades out. A non-empty field reserves
 * minTouchPadding on the right and its button fades in.
 */
package net.zalmevex.android.places;

import android.text.Editable;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;

import net.zalmevex.android.ui.widget.SimpleTextWatcher;

final class AddressTextWatcher extends SimpleTextWatcher {

    final FenceEditFragment fragment;

    AddressTextWatcher(final FenceEditFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void afterTextChanged(final Editable editable) {
        if (editable.length() == 0) {
            int padding = fragment.addressField.getPaddingLeft();
            int paddingTop = fragment.addressField.getPaddingTop();
            int paddingBottom = fragment.addressField.getPaddingBottom();
            fragment.addressField.setPadding(
                    padding, paddingTop, 0, paddingBottom);
        }
        if (editable.length() != 0) {
            int padding = fragment.addressField.getPaddingLeft();
            int paddingTop = fragment.addressField.getPaddingTop();
            int paddingBottom = fragment.addressField.getPaddingBottom();
            fragment.addressField.setPadding(
                    padding, paddingTop, fragment.minTouchPadding, paddingBottom);
        }

        // Checking the current visibility means the fade runs only on a real transition. For
        // example, typing a second character leaves the already visible button alone instead of
        // restarting its animation. The fade runs from 0.7 alpha down and from 0.3 up, not over
        // the full range.
        if (editable.length() == 0 && fragment.addressClearButton.getVisibility() != View.INVISIBLE) {
            fragment.addressClearButton.setVisibility(View.INVISIBLE);
            AlphaAnimation animation = new AlphaAnimation(0.7F, 0.0F);
            animation.setDuration(fragment.animDuration);
            animation.setInterpolator(new AccelerateDecelerateInterpolator());
            fragment.addressClearButton.startAnimation(animation);
        } else if (editable.length() != 0 && fragment.addressClearButton.getVisibility() != View.VISIBLE) {
            fragment.addressClearButton.setVisibility(View.VISIBLE);
            AlphaAnimation animation = new AlphaAnimation(0.3F, 1.0F);
            animation.setDuration(fragment.animDuration);
            animation.setInterpolator(new AccelerateDecelerateInterpolator());
            fragment.addressClearButton.startAnimation(animation);
        }
    }
}
