/*
 * A Runnable that, when run, passes two ValueAnimators to SplashView.access$3300 in the order they
 * were given to create. This defers that call until whatever executes the runnable, and swapping
 * the arguments changes which one access$3300 receives first.
 */
package net.zalmevex.android.ui;

import android.animation.ValueAnimator;

public final class SplashStartRunnable implements Runnable {

    private final ValueAnimator firstAnimator;
    private final ValueAnimator secondAnimator;

    public static Runnable create(ValueAnimator firstAnimator,
                                  ValueAnimator secondAnimator) {
        return new SplashStartRunnable(
                firstAnimator,
                secondAnimator
        );
    }

    private SplashStartRunnable(ValueAnimator firstAnimator, ValueAnimator secondAnimator) {
        this.firstAnimator = firstAnimator;
        this.secondAnimator = secondAnimator;
    }

    @Override
    public void run() {
        SplashView.access$3300(firstAnimator, secondAnimator);
    }
}
