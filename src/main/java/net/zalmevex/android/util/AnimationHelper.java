/*
 * Starts property animations that show, hide or swap views. Each method builds ObjectAnimators for
 * scale, alpha or translationY and starts them at once. Where visibility must change, a
 * NoOpAnimatorListener subclass flips it when the animation starts or ends. ElasticInterpolator
 * gives an overshooting settle and is used by the slide, the scale-in and the default scale
 * animation. The two AnimatorSet methods return the started set, so callers can add listeners to
 * it or cancel it.
 */
package net.zalmevex.android.util;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.OvershootInterpolator;

public final class AnimationHelper {

    /**
     * Empty AnimatorListener, so subclasses here and in the other listeners override only the
     * callback they need.
     */
    public static class NoOpAnimatorListener implements Animator.AnimatorListener {

        @Override
        public void onAnimationCancel(Animator animation) {
        }

        @Override
        public void onAnimationEnd(Animator animation) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }

        @Override
        public void onAnimationStart(Animator animation) {
        }
    }


    /**
     * Hides oldView and reveals newView in the same place. The old view shrinks during a first 150
     * ms run, and the new view grows during a second run that starts 150 ms later. With three
     * keyframes, each change fills one half of its run and zero holds for the other half: the old
     * view has shrunk by its midpoint, and the new view only starts growing at its midpoint.
     */
    public static void crossScaleSwap(final View oldView, final View newView) {
        final ObjectAnimator oldScaleXAnimator = ObjectAnimator.ofFloat(oldView, "scaleX", new float[]{1.0f, 0.0f, 0.0f});
        oldScaleXAnimator.setDuration(150L);
        oldScaleXAnimator.setInterpolator(new AnticipateInterpolator());
        oldScaleXAnimator.start();
        final ObjectAnimator oldScaleYAnimator = ObjectAnimator.ofFloat(oldView, "scaleY", new float[]{1.0f, 0.0f, 0.0f});
        oldScaleYAnimator.setDuration(150L);
        oldScaleYAnimator.setInterpolator(new AnticipateInterpolator());
        oldScaleYAnimator.start();
        final ObjectAnimator newScaleXAnimator = ObjectAnimator.ofFloat(newView, "scaleX", new float[]{0.0f, 0.0f, 1.0f});
        newScaleXAnimator.setDuration(150L);
        newScaleXAnimator.setInterpolator(new OvershootInterpolator());
        newScaleXAnimator.setStartDelay(150L);
        newScaleXAnimator.start();
        final ObjectAnimator newScaleYAnimator = ObjectAnimator.ofFloat(newView, "scaleY", new float[]{0.0f, 0.0f, 1.0f});
        newScaleYAnimator.setInterpolator(new OvershootInterpolator());
        newScaleYAnimator.setDuration(150L);
        newScaleYAnimator.setStartDelay(150L);
        // Only the new view's scaleY animator carries the visibility switch, so both views flip
        // together. The old view becomes INVISIBLE rather than GONE and keeps its layout space.
        newScaleYAnimator.addListener(new NoOpAnimatorListener() {
            @Override
            public final void onAnimationStart(final Animator animator) {
                newView.setVisibility(View.VISIBLE);
                oldView.setVisibility(View.INVISIBLE);
            }
        });
        newScaleYAnimator.start();
    }

    // Damped sine curve that overshoots and settles at 1.
    private static final class ElasticInterpolator implements Interpolator {
        @Override
        public final float getInterpolation(float n) {
            float n2;
            // The formula alone gives about 0.008 at n = 0 and about 0.9999 at n = 1, so the ends
            // are pinned to land exactly on the animated from and to values.
            if (n == 0.0f || n == 1.0f) {
                n2 = n;
            }
            else {
                // Exponential decay 2^(-10n) times a sine, plus 1. For example, n = 0.5 gives
                // 0.03125 × sin(5.37) ≈ -0.025, so 0.975; n = 0.25 gives about 1.17, past the
                // target.
                n2 = (float)Math.pow(2.0, -10.0f * n) * (float)Math.sin((n - 0.120000005f) * 8.482301f / 0.6f) + 1.0f;
            }
            return n2;
        }
    }


    /**
     * n is the start delay in ms and n2 the starting translationY. The view fades in over 600 ms
     * while it moves from n2 back to 0 over 800 ms. With n2 = 100 it is at about -17 a quarter of
     * the way through (overshoot) and at about 2.5 halfway.
     */
    public static void fadeInSlideUp(final View view, final int n, final float n2) {
        final ObjectAnimator fadeAnimator = ObjectAnimator.ofFloat(view, "alpha", new float[]{0.0f, 1.0f});
        fadeAnimator.setDuration(600L);
        fadeAnimator.setStartDelay(n);
        fadeAnimator.start();
        final ObjectAnimator translateAnimator = ObjectAnimator.ofFloat(view, "translationY", new float[] { n2, 0.0f });
        translateAnimator.setDuration(800L);
        translateAnimator.setStartDelay(n);
        translateAnimator.setInterpolator(new ElasticInterpolator());
        translateAnimator.start();
    }

    /**
     * n is the duration and n2 the start delay, both in ms. Scale goes from 0.85 to 1 and alpha
     * from 0 to 1 together on the elastic curve, so a quarter of the way through the scale is
     * about 1.026.
     */
    public static AnimatorSet scaleFadeIn(final View view, final int n, final int n2) {
        final ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view, "scaleX", new float[] { 0.85f, 1.0f });
        final ObjectAnimator objectAnimator2 = ObjectAnimator.ofFloat(view, "scaleY", new float[] { 0.85f, 1.0f });
        final ObjectAnimator objectAnimator3 = ObjectAnimator.ofFloat(view, "alpha", new float[] { 0.0f, 1.0f });
        final AnimatorSet set = new AnimatorSet();
        set.play(objectAnimator).with(objectAnimator2).with(objectAnimator3);
        set.setDuration(n);
        set.setStartDelay(n2);
        set.setInterpolator(new ElasticInterpolator());
        // Alpha is zeroed before the view is made VISIBLE, so the view does not appear at full
        // opacity before the fade drives it.
        set.addListener(new NoOpAnimatorListener() {
            @Override
            public final void onAnimationStart(final Animator animator) {
                view.setAlpha(0.0f);
                view.setVisibility(View.VISIBLE);
            }
        });
        set.start();
        return set;
    }

    /**
     * Fades from 1 to 0 over 300 ms, then sets INVISIBLE so the view keeps its layout space.
     */
    public static void fadeOut(final View view) {
        final ObjectAnimator fadeOutAnimator = ObjectAnimator.ofFloat(view, "alpha", new float[] { 1.0f, 0.0f });
        fadeOutAnimator.setDuration(300L);
        fadeOutAnimator.setStartDelay(0L);
        fadeOutAnimator.addListener(new NoOpAnimatorListener() {
            @Override
            public final void onAnimationEnd(final Animator animator) {
                view.setVisibility(View.INVISIBLE);
            }
        });
        fadeOutAnimator.start();
    }

    /**
     * No delay; the elastic curve shapes both axes.
     */
    public static AnimatorSet scaleAnimate(final View view, final float n, final float n2) {
        return scaleAnimate(view, n, n2, 0, new ElasticInterpolator());
    }

    /**
     * Scales both axes from n to n2 over a fixed 500 ms, starting after n3 ms.
     */
    public static AnimatorSet scaleAnimate(final View view, final float n, final float n2, final int n3, final Interpolator interpolator) {
        final ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view, "scaleX", new float[] { n, n2 });
        final ObjectAnimator objectAnimator2 = ObjectAnimator.ofFloat(view, "scaleY", new float[] { n, n2 });
        final AnimatorSet set = new AnimatorSet();
        set.play(objectAnimator).with(objectAnimator2);
        set.setDuration(500L);
        set.setStartDelay(n3);
        set.setInterpolator(interpolator);
        set.start();
        return set;
    }

}
