/*
 * IntroFragment.scheduleAnimations posts this runnable to call the fragment's resetAnimations once
 * the delay has passed, hiding that page's views after it has scrolled away. It keeps a reference
 * to the fragment until it runs.
 */
package net.zalmevex.android.intro;

final class ShowAnimationRunnable implements Runnable {

    private final IntroFragment fragment;

    private ShowAnimationRunnable(final IntroFragment fragment) {
        this.fragment = fragment;
    }

    public static Runnable create(final IntroFragment introFragment) {
        return new ShowAnimationRunnable(introFragment);
    }

    @Override public final void run() {
        fragment.resetAnimations();
    }
}
