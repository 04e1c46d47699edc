/*
 * Positions the profile's call button so it sits just above the bottom edge of the header image,
 * then stops listening once the button's height is stable. Each global layout with a non-zero
 * container height is compared with the height last adjusted for. A changed height resets the
 * margins and records the new height. A later pass that sees the same height unregisters the
 * listener.
 */
package net.zalmevex.android.fragments;

import android.os.Build;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import net.zalmevex.android.beta.R;

final class CallButtonLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    private final MemberProfileFragment fragment;

    CallButtonLayoutListener(final MemberProfileFragment profileFragment) {
        fragment = profileFragment;
    }

    @Override
    public void onGlobalLayout() {
        // A height of 0 means the container has not been laid out yet, so no margin is computed
        // from it.
        if (fragment.callContainer.getHeight() != 0) {
            if (fragment.callButtonHeight == fragment.callContainer.getHeight()) {
                final ViewTreeObserver obs = fragment.callContainer.getViewTreeObserver();
                // API 16 renamed the removal method, so older platforms need the deprecated name.
                if (Build.VERSION.SDK_INT >= 16) {
                    obs.removeOnGlobalLayoutListener(this);
                } else {
                    //noinspection deprecation
                    obs.removeGlobalOnLayoutListener(this);
                }
            } else {
                final FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) fragment.callContainer.getLayoutParams();
                // The top margin is headerHeight minus the button height and the large and medium
                // spacings, e.g. 756 - 120 - 32 - 16 = 588 px. The side margins use the large
                // spacing.
                params.setMargins(fragment.getResources().getDimensionPixelSize(R.dimen.spacing_large),
                        fragment.headerHeight - fragment.callContainer.getHeight()
                                - fragment.getResources().getDimensionPixelSize(R.dimen.spacing_large)
                                - fragment.getResources().getDimensionPixelSize(R.dimen.spacing_medium),
                        fragment.getResources().getDimensionPixelSize(R.dimen.spacing_large),
                        0);
                fragment.callContainer.setLayoutParams(params);
                // Recording the height lets the next layout pass, which normally reports the same
                // height, detach the listener.
                fragment.callButtonHeight = fragment.callContainer.getHeight();
            }
        }
    }
}
