/*
 * Image view that paints a second drawable over its image, keeping that drawable sized to the
 * whole view and in step with the view's drawable state.
 */
package net.zalmevex.android.ui.event;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import net.zalmevex.android.beta.R;

// ImageView that draws the card overlay drawable on top of its content.
public final class OverlayImageView extends ImageView {
    private Drawable overlayDrawable;


    public OverlayImageView(Context context) {
        this(context, null);
    }

    /**
     * Only reached through the one-argument constructor, so attrs is always null here; setting the
     * callback lets the overlay request redraws of this view.
     */
    private OverlayImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        overlayDrawable = getResources().getDrawable(R.drawable.card_overlay);
        if (overlayDrawable != null) {
            overlayDrawable.setCallback(this);
        }
    }

    @Override
    protected final void drawableStateChanged() {
        super.drawableStateChanged();
        overlayDrawable.setState(getDrawableState());
        invalidate();
    }

    @Override
    protected final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Bounds span the full view size, so the overlay covers the whole image.
        overlayDrawable.setBounds(0, 0, w, h);
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        overlayDrawable.draw(canvas);
    }
}
