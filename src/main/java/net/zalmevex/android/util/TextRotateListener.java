/*
 * Second half of a flip on a TextView. When an earlier animation ends, it puts in the new text and
 * color and turns the view from -90 degrees back to flat over 150 ms.
 */
package net.zalmevex.android.util;

import android.animation.Animator;
import android.widget.TextView;

public final class TextRotateListener extends AnimationHelper.NoOpAnimatorListener {
    final String text;
    final int textColor;
    final TextView textView;
    final boolean flipForward;

    public TextRotateListener(final TextView textView, final String newText, final int newTextColor) {
        this.textView = textView;
        this.text = newText;
        this.textColor = newTextColor;
        this.flipForward = false;
    }

    @Override
    public final void onAnimationEnd(final Animator animator) {
        this.textView.setText(this.text);
        this.textView.setTextColor(this.textColor);
        this.textView.setRotationX(this.flipForward ? 90.0f : -90.0f);
        // Clearing the listener stops an earlier listener on this view's property animator from
        // firing again.
        this.textView.animate().rotationX(0.0f).setDuration(150L).setListener(null);
    }
}
