package net.zalmevex.android.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.PorterDuff;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * Full-screen splash: an icon on a plain background that grows while the whole view fades out.
 */
public class SplashView extends FrameLayout {

    public interface SplashListener {
        void onSplashStarted();

        void onSplashEnded();
    }

    private final ImageView iconView;
    private int duration = 500;
    private boolean removeFromParentOnEnd;

    public SplashView(Context context) {
        super(context);
        iconView = new ImageView(context);
        addView(iconView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setIconColor(int color) {
        iconView.setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    public void setIconResource(int resId) {
        iconView.setImageResource(resId);
    }

    public void setRemoveFromParentOnEnd(boolean removeFromParentOnEnd) {
        this.removeFromParentOnEnd = removeFromParentOnEnd;
    }

    public void startSplashAnimation(final SplashListener listener) {
        ValueAnimator scale = ValueAnimator.ofFloat(1f, 4f);
        scale.setDuration(duration);
        scale.addUpdateListener(SplashScaleListener.create(this));
        ValueAnimator alpha = ValueAnimator.ofFloat(1f, 0f);
        alpha.setDuration(duration);
        alpha.addUpdateListener(SplashAlphaListener.create(this));
        alpha.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (removeFromParentOnEnd && getParent() instanceof ViewGroup) {
                    ((ViewGroup) getParent()).removeView(SplashView.this);
                }
                if (listener != null) {
                    listener.onSplashEnded();
                }
            }
        });
        if (listener != null) {
            listener.onSplashStarted();
        }
        post(SplashStartRunnable.create(scale, alpha));
    }

    static void access$3100(SplashView view, ValueAnimator animation) {
        view.setAlpha((Float) animation.getAnimatedValue());
    }

    static void access$3200(SplashView view, ValueAnimator animation) {
        float value = (Float) animation.getAnimatedValue();
        view.iconView.setScaleX(value);
        view.iconView.setScaleY(value);
    }

    static void access$3300(ValueAnimator first, ValueAnimator second) {
        first.start();
        second.start();
    }
}
