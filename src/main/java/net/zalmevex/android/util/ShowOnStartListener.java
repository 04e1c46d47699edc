package net.zalmevex.android.util;

import android.animation.Animator;
import android.view.View;

public final class ShowOnStartListener extends AnimationHelper.NoOpAnimatorListener {
    final View view;

    public ShowOnStartListener(final View view) {
        this.view = view;
    }

    @Override
    public final void onAnimationStart(final Animator animator) {
        // The view appears as soon as the animation starts.
        this.view.setVisibility(View.VISIBLE);
    }
}
