/*
 * Compound view that shows the progress of a network step as three pulsing dots, then a done or
 * fail icon. The constructor inflates the layout and builds one looping AnimatorSet.
 * startAnimation sets status to RUNNING, starts the loop and hides both result icons, while
 * showDone and showFailed cancel the loop, slide the matching icon into place and set the dots'
 * image level to 1. status records which of these three methods ran last, and callers can read it
 * directly or through getStatus.
 */
package net.zalmevex.android.intro;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.zalmevex.android.beta.R;

public class NetworkActionView extends RelativeLayout {
    public enum Status {
        NOT_STARTED, RUNNING, FAILED, DONE
    }

    /**
     * Within this class, only startAnimation, showDone and showFailed change this value.
     */
    public Status status = Status.NOT_STARTED;
    private final AnimatorSet animation;
    private final View failView;
    private final View doneView;

    public NetworkActionView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        // Inflating with this as the root attaches the layout's views to this RelativeLayout and
        // returns this view, so the lookups below search the inflated children.
        final View view = LayoutInflater.from(getContext()).inflate(R.layout.view_networkaction, this);

        failView = view.findViewById(R.id.cloud_fail);
        doneView = view.findViewById(R.id.cloud_done);
        animation = createAnimation(view);
    }

    private static AnimatorSet createAnimation(final View v) {
        // forward direction
        List<Animator> forwardElements = new ArrayList<>();
        // The forward pass pulses dot3, then dot2, then dot1. Each dot grows to 1.5 and back over
        // 300 ms, starting 0, 100 and 200 ms after the set's 500 ms delay.
        int[] forwardIds = {R.id.dot3, R.id.dot2, R.id.dot1};
        for (int i = 0; i < forwardIds.length; i++) {
            int id = forwardIds[i];
            View element = v.findViewById(id);
            ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(element,
                    PropertyValuesHolder.ofFloat("scaleX", 1f, 1.5f, 1f),
                    PropertyValuesHolder.ofFloat("scaleY", 1f, 1.5f, 1f));
            animator.setDuration(300);
            animator.setStartDelay(i * 100);
            forwardElements.add(animator);
        }
        AnimatorSet a1 = new AnimatorSet();
        a1.playTogether(forwardElements);
        a1.setStartDelay(500);

        // reverse direction
        List<Animator> reverseElements = new ArrayList<>();
        // The reverse pass uses the same timing in the opposite order. Each pass lasts 500 + 200 +
        // 300 = 1000 ms, so a full sweep there and back takes about 2000 ms.
        int[] reverseIds = {R.id.dot1, R.id.dot2, R.id.dot3};
        for (int i = 0; i < reverseIds.length; i++) {
            int id = reverseIds[i];
            View subview = v.findViewById(id);
            ObjectAnimator anim = ObjectAnimator.ofPropertyValuesHolder(subview,
                    PropertyValuesHolder.ofFloat("scaleX", 1f, 1.5f, 1f),
                    PropertyValuesHolder.ofFloat("scaleY", 1f, 1.5f, 1f));
            anim.setDuration(300);
            anim.setStartDelay(i * 100);
            reverseElements.add(anim);
        }
        AnimatorSet a2 = new AnimatorSet();
        a2.playTogether(reverseElements);
        a2.setStartDelay(500);

        //resulting sequence
        AnimatorSet loop = new AnimatorSet();
        // a2 starts only after a1 ends, so the pulse runs one way and then back.
        loop.playSequentially(a1, a2);
        loop.addListener(new Animator.AnimatorListener() {
            // AnimatorSet calls onAnimationCancel before onAnimationEnd, so this flag tells
            // onAnimationEnd not to restart a cancelled run.
            boolean cancelled = false;

            @Override public final void onAnimationRepeat(final Animator animation) {
            }

            @Override public final void onAnimationStart(final Animator animation) {
                // The flag is reset on each start, so a loop that was cancelled earlier can run
                // again after startAnimation.
                cancelled = false;
            }

            @Override public final void onAnimationEnd(final Animator animation) {
                // handles the case where the animation was cancelled via cancel()
                if (!cancelled) {
                    // Restarting after every natural end makes the set loop until showDone or
                    // showFailed cancels it.
                    animation.start();
                }
            }

            @Override public final void onAnimationCancel(final Animator animation) {
                cancelled = true;
            }
        });
        return loop;
    }

    public final void startAnimation() {
        status = Status.RUNNING;
        animation.start();
        // This resets the dots to image level 0, and the result methods set them to level 1.
        setDotLevels(0);
        doneView.setVisibility(GONE);
        failView.setVisibility(GONE);
    }

    private void setDotLevels(final int level) {
        for (Integer id : Arrays.asList(R.id.dot1, R.id.dot2, R.id.dot3)) {
            // Each dot must be an ImageView, or the cast fails.
            ImageView iv = (ImageView) findViewById(id);
            iv.setImageLevel(level);
        }
    }

    public final void showDone() {
        status = Status.DONE;
        // Cancelling sets the listener's flag, so the dot loop does not restart.
        animation.cancel();
        // The icon moves on its Y property from the configured distance to 0, over the platform's
        // medium animation duration.
        Animator anim = ObjectAnimator.ofFloat(doneView, "Y",
                getResources().getDimension(R.dimen.verifyphone_cloudanim_distance), 0);
        anim.setDuration(getResources().getInteger(android.R.integer.config_mediumAnimTime));
        anim.start();
        setDotLevels(1);
        doneView.setVisibility(View.VISIBLE);
        failView.setVisibility(View.GONE);
    }

    public final void showFailed() {
        status = Status.FAILED;
        // This follows the same sequence as showDone, but shows the fail icon and hides the done
        // icon.
        animation.cancel();
        Animator anim = ObjectAnimator.ofFloat(failView, "Y",
                getResources().getDimension(R.dimen.verifyphone_cloudanim_distance), 0);
        anim.setDuration(getResources().getInteger(android.R.integer.config_mediumAnimTime));
        anim.start();
        setDotLevels(1);
        doneView.setVisibility(View.GONE);
        failView.setVisibility(View.VISIBLE);
    }

    public Status getStatus() {
        return status;
    }
}
