/*
 * When a first animation ends, sets the TextView to a fixed send-message title in bold, then plays
 * the two given animators together over 150 ms with overshoot.
 */
package net.zalmevex.android.util;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Typeface;
import android.view.animation.OvershootInterpolator;
import android.widget.TextView;

import net.zalmevex.android.beta.R;

public final class TextSwapListener extends AnimationHelper.NoOpAnimatorListener {
    final ObjectAnimator firstAnimator;
    final ObjectAnimator secondAnimator;
    final int textColor;
    final int textResId;
    final TextView textView;

    public TextSwapListener(final ObjectAnimator first, final ObjectAnimator second, final TextView actionBarTextView, final int newTextColor) {
        this.firstAnimator = first;
        this.secondAnimator = second;
        this.textView = actionBarTextView;
        // The constructor takes no text; every instance uses this one resource.
        this.textResId = R.string.actionbar_title_send_message;
        this.textColor = newTextColor;
    }

    @Override
    public final void onAnimationEnd(final Animator animator) {
        final AnimatorSet set = new AnimatorSet();
        set.play(this.firstAnimator).with(this.secondAnimator);
        // The set's duration replaces the durations of both animators.
        set.setDuration(150L);
        set.setInterpolator(new OvershootInterpolator());
        this.textView.setText(this.textResId);
        this.textView.setTypeface(null, Typeface.BOLD);
        // A color of 0 keeps the current text color.
        if (this.textColor != 0) {
            this.textView.setTextColor(this.textColor);
        }
        set.start();
    }
}
