/*
 * Forwards every update of the animator it is attached to, together with the held SplashView, to
 * SplashView.access$3100. All the per-frame work happens there.
 */
package net.zalmevex.android.ui;

import android.animation.ValueAnimator;

public final class SplashAlphaListener implements ValueAnimator.AnimatorUpdateListener {

    private final SplashView splashView;

    public static ValueAnimator.AnimatorUpdateListener create(SplashView splashView) {
        return new SplashAlphaListener(
                splashView
        );
    }

    private SplashAlphaListener(SplashView splashView) {
        this.splashView = splashView;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        SplashView.access$3100(splashView, animation);
    }
}
