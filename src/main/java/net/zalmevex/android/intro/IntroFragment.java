/*
 * One intro page inside the pager. It inflates the layout id and records the page position passed
 * in its arguments, then fades its container's children in with staggered animations.
 * startAnimations builds the fade-in sets, scheduleAnimations either resets at once or posts a
 * ShowAnimationRunnable that resets later, and resetAnimations ends running sets and hides the
 * children again. The animationsFinished flag links them: startAnimations clears it,
 * resetAnimations sets it, and scheduleAnimations does nothing while it is set.
 * IntroductionActivity drives these calls as pages change and reads the bound views and
 * pagePosition directly.
 */
package net.zalmevex.android.intro;

import android.animation.AnimatorSet;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import java.util.ArrayList;

import net.zalmevex.android.beta.R;
import net.zalmevex.android.util.AnimationHelper;

public class IntroFragment extends Fragment {

    private Unbinder unbinder;
    private final ArrayList<AnimatorSet> animators = new ArrayList<>();

    @BindView(R.id.intro_container)
    ViewGroup mViewContainer;

    @BindView(R.id.intro_title)
    TextView mIntroTitle;

    @BindView(R.id.intro_description)
    TextView mIntroDescription;

    /**
     * IntroductionActivity fills this lazily for the unbound page 3.
     */
    ImageView smileyView;
    int pagePosition;
    private boolean animationsFinished;

    /**
     * Both argument values are required, because onCreateView reads them back without defaults.
     */
    public static IntroFragment newInstance(final int position, final int resourceId) {
        Bundle b = new Bundle(2);
        b.putInt("INTRO_LAYOUT_ID", resourceId);
        b.putInt("PAGE_POSITION", position);
        IntroFragment f = new IntroFragment();
        f.setArguments(b);
        return f;
    }

    @Override public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // The layout's root must be a LinearLayout, or the cast fails.
        LinearLayout rootView = (LinearLayout) inflater.inflate(getArguments().getInt("INTRO_LAYOUT_ID"), container, false);
        pagePosition = getArguments().getInt("PAGE_POSITION");
        rootView.setTag(pagePosition);
        // the page at position 3 has no bound views
        if (pagePosition != 3) {
            unbinder = ButterKnife.bind(this, rootView);
        }
        return rootView;
    }

    @Override public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (pagePosition != 3) {
            // A delay of 0 resets at once, so every page's children start hidden, and page 0 then
            // starts its own fade-in with a 500 ms delay.
            scheduleAnimations(0);
        }

        if (pagePosition == 0) {
            startAnimations(500);
        }
    }

    @Override public void onDestroyView() {
        super.onDestroyView();
        if (unbinder != null) {
            // unbinder stays null for page 3, which was never bound.
            unbinder.unbind();
        }
    }

    public final void startAnimations(final int delay) {
        // Example: with three children and a delay of 300, the fade-ins get start offsets of 300,
        // 500 and 700.
        int startOffset = delay;
        if (animators.size() > 0) {
            // The old sets are dropped from the list without being ended.
            animators.clear();
        }
        if (mViewContainer != null) {
            for (int i = 0; i < mViewContainer.getChildCount(); i++) {
                AnimatorSet fadeIn = AnimationHelper.scaleFadeIn(mViewContainer.getChildAt(i), 1000, startOffset);
                animators.add(fadeIn);
                //increase offset for the next item
                startOffset += 200;
            }
        }
        // Clearing the flag lets the next scheduleAnimations call reset this page again.
        animationsFinished = false;
    }

    public final void scheduleAnimations(final int delay) {
        // nothing to do if the views were already reset
        if (animationsFinished) {
            return;
        }

        // A nonzero delay defers the reset through a Handler on the calling thread's looper.
        if (delay != 0) {
            Handler h = new Handler();
            h.postDelayed(ShowAnimationRunnable.create(this), delay);
        } else {
            resetAnimations();
        }

    }

    final void resetAnimations() {
        // Nothing happens before the views are bound, and in that case the flag stays unset.
        if (mViewContainer != null) {

            if (animators.size() > 0) {
                for (AnimatorSet anim : animators) {
                    // end() jumps each set to its final state before the children are hidden, so a
                    // fade-in that is still running cannot show them again afterwards.
                    anim.end();
                }
                animators.clear();
            }

            for (int i = 0; i < mViewContainer.getChildCount(); i++) {
                mViewContainer.getChildAt(i).setAlpha(0.0f);
            }
            animationsFinished = true;
        }
    }
}
