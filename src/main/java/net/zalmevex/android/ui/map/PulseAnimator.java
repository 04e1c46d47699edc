/*
 * Pulses a map marker's alpha between 1.0 and 0.4 by chaining two 300 ms animators through their
 * end listeners. The shared state is pulsing, which keeps the chain going, and pulseCount, which
 * counts the fades out that have finished. Starting from pulseCount 0 with pulsing true and
 * fadeOut started, the sequence runs out, count 1, in, out, count 2, in, and then pulsing turns
 * false with the marker at full alpha.
 */
package net.zalmevex.android.ui.map;

import android.animation.Animator;
import android.animation.ObjectAnimator;

import com.google.android.gms.maps.model.Marker;

public final class PulseAnimator {
    public final ObjectAnimator fadeOut;
    public final ObjectAnimator fadeIn;
    /**
     * Never reset here, so a later run that starts at 2 or more stops after one dip.
     */
    public int pulseCount;
    public boolean pulsing;

    public PulseAnimator(Marker marker) {
        fadeOut = ObjectAnimator.ofFloat(marker, "alpha", 1.0f, 0.4f);
        fadeOut.setDuration(300);
        fadeOut.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The null check only covers construction; by the time an animation ends, fadeIn
                // has been assigned.
                if (pulsing && fadeIn != null) {
                    pulseCount++;
                    fadeIn.start();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        fadeIn = ObjectAnimator.ofFloat(marker, "alpha", 0.4f, 1.0f);
        fadeIn.setDuration(300);
        fadeIn.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The count is checked after a fade in, so a run that ends here leaves the marker
                // at full alpha.
                if (pulseCount >= 2) {
                    pulsing = false;
                }
                if (pulsing && ((fadeOut != null))) {
                    fadeOut.start();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
    }
}
