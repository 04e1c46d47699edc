/*
 * Makes its own alpha pulse while running. start() records startTime, sets running and posts a
 * first message to InvalidateHandler. Each message invalidates the view, derives a new alpha from
 * the elapsed time and posts the next message. stop() clears running, so the next message ends the
 * chain.
 */
package net.zalmevex.android.ui.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import java.lang.ref.WeakReference;

public class GlowView extends View {

    private static final int INVALIDATE_DELAY = 0;
    private static final int FADE_IN_TIME = 500;

    /**
     * Built with the no-argument Handler constructor, so it runs on the Looper of the thread that
     * constructs the view.
     */
    public final Handler animationHandler = new InvalidateHandler(this);
    private final AccelerateDecelerateInterpolator interpolator = new AccelerateDecelerateInterpolator();
    public double currentAlpha;
    public long startTime;
    public boolean running;

    public GlowView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void start() {
        if (!running) {
            startTime = System.currentTimeMillis();
            running = true;
            animationHandler.sendEmptyMessage(0);
        }
    }

    public void stop() {
        running = false;
    }

    private static final class InvalidateHandler extends Handler {

        /**
         * Held weakly so that queued messages do not keep a detached view reachable.
         */
        private final WeakReference<GlowView> viewRef;

        public InvalidateHandler(GlowView view) {
            viewRef = new WeakReference<>(view);
        }

        @Override
        public final void handleMessage(Message message) {
            GlowView glowView = viewRef.get();
            if (glowView != null) {
                glowView.invalidate();
                // start() sets startTime and running and sends the first message; stop() clears
                // running, which stops the reposts.
                if (glowView.running) {
                    long curTime = System.currentTimeMillis();
                    // Elapsed time in units of FADE_IN_TIME, wrapped into 0..2 and then mirrored
                    // below, so alpha rises and falls over each 1000 ms. For example, 750 ms gives
                    // 1.5, which becomes 0.5.
                    double progress = ((curTime - glowView.startTime) / (float) FADE_IN_TIME % 2.0);

                    if (progress > 1.0) {
                        progress = 2 - progress;
                    }

                    glowView.currentAlpha = glowView.interpolator.getInterpolation((float) progress) * 255;
                    glowView.setAlpha((float) (glowView.currentAlpha / 255));
                    glowView.animationHandler.sendEmptyMessageDelayed(0, INVALIDATE_DELAY);
                } else {
                    glowView.running = false;
                }
            }
        }
    }

}
