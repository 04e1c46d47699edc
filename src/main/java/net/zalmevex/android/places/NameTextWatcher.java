/*
 * Mirrors the address watcher for the name field. An empty name drops the right padding to zero
 * and fades the name clear button out. Any text reserves minTouchPadding on the right and fades
 * the button in. Changes that arrive while the fragment is not added touch no views at all.
 */
package net.zalmevex.android.places;

import android.text.Editable;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;

import net.zalmevex.android.ui.widget.SimpleTextWatcher;

final class NameTextWatcher extends SimpleTextWatcher {

    final FenceEditFragment fragment;

    NameTextWatcher(final FenceEditFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void afterTextChanged(final Editable editable) {
        if (fragment.isAdded()) {
            if (editable.length() == 0) {
                int padding = fragment.nameField.getPaddingLeft();
                int paddingTop = fragment.nameField.getPaddingTop();
                int paddingBot = fragment.nameField.getPaddingBottom();
                fragment.nameField.setPadding(padding, paddingTop, 0, paddingBot);
            }
            if (editable.length() != 0) {
                int padding = fragment.nameField.getPaddingLeft();
                int paddingTop = fragment.nameField.getPaddingTop();
                int paddingBot = fragment.nameField.getPaddingBottom();
                fragment.nameField.setPadding(padding, paddingTop, fragment.minTouchPadding, paddingBot);
            }

            // The fade runs only when the visibility actually flips, so repeated keystrokes do not
            // restart it. It goes out from 0.7 alpha and in from 0.3, not over the full range.
            if (editable.length() == 0 && fragment.nameClearButton.getVisibility() != View.INVISIBLE) {
                fragment.nameClearButton.setVisibility(View.INVISIBLE);
                AlphaAnimation animation = new AlphaAnimation(0.7F, 0.0F);
                animation.setDuration(fragment.animDuration);
                animation.setInterpolator(new AccelerateDecelerateInterpolator());
                fragment.nameClearButton.startAnimation(animation);
            } else if (editable.length() != 0 && fragment.nameClearButton.getVisibility() != View.VISIBLE) {
                fragment.nameClearButton.setVisibility(View.VISIBLE);
                AlphaAnimation animation = new AlphaAnimation(0.3F, 1.0F);
                animation.setDuration(fragment.animDuration);
                animation.setInterpolator(new AccelerateDecelerateInterpolator());
                fragment.nameClearButton.startAnimation(animation);
            }
        }
    }
}
