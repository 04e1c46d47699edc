/*
 * Reacts to GroupPickerActivity's splash animation. At the start it scales the content from 1.2
 * down to normal size. At the end it colors the status bar for the empty state, which
 * showEmptyState skips while the splash is pending.
 */
package net.zalmevex.android.activities;

import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import net.zalmevex.android.beta.R;
import net.zalmevex.android.ui.SplashView;
import net.zalmevex.android.util.AnimationHelper;

final class GroupPickerSplashListener implements SplashView.SplashListener {

    final GroupPickerActivity activity;

    GroupPickerSplashListener(GroupPickerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onSplashStarted() {
        AnimationHelper.scaleAnimate(activity.content, 1.2f, 1f, 100, new DecelerateInterpolator());
    }

    @Override
    public final void onSplashEnded() {
        // The status bar is only recolored when the empty state is visible; otherwise it is left
        // as is.
        if (activity.vwEmptyState.getVisibility() == View.VISIBLE) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity,
                        R.color.intro_pager_3)
                );
            }
        }
    }

}
