/*
 * Toggle button with two looks on a shape background. Unselected is a white fill, grey stroke and
 * grey icon; selected is a blue fill and stroke with a white icon. select() flips between them
 * through deselect() or reset(). Each of those restyles and animates only when the state actually
 * changes, then sets the selected flag.
 */
package net.zalmevex.android.ui.widget;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.ImageButton;

import net.zalmevex.android.beta.R;
import net.zalmevex.android.util.AnimationHelper;
import net.zalmevex.android.util.common.AppUtils;

public class RoundImageButton extends ImageButton implements TrackingModeButton {

    private boolean selected;
    private Context context;
    private GradientDrawable background;
    private Drawable icon;

    public RoundImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RoundImageButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public RoundImageButton(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        setBackgroundResource(R.drawable.location_mode_switcher_button_background);

        this.context = context;
        background = (GradientDrawable) getBackground();
        icon = getDrawable();

        // Applies the unselected look, matching deselect(), so a new button starts in the state
        // that selected == false describes.
        background.setColor(ContextCompat.getColor(context, R.color.default_white_color));
        background.setStroke((int) AppUtils.dpToPixels(getResources(), 1.0f), ContextCompat.getColor(context, R.color.grey_5));
        icon.setColorFilter(ContextCompat.getColor(context, R.color.grey_3), PorterDuff.Mode.SRC_ATOP);
    }

    @Override
    public final void select() {
        // A selected button is deselected, and an unselected one is selected through reset().
        if (selected) {
            deselect();
        } else {
            reset();
        }
    }

    @Override
    public final void deselect() {
        if (selected) {
            // Scales from 1.1 back to 1.0, reversing the growth applied in reset().
            AnimationHelper.scaleAnimate(this, 1.1f, 1.0f);
            background.setColor(ContextCompat.getColor(context, R.color.default_white_color));
            background.setStroke((int) AppUtils.dpToPixels(getResources(), 1.0f), ContextCompat.getColor(context, R.color.grey_5));
            icon.setColorFilter(ContextCompat.getColor(context, R.color.grey_3), PorterDuff.Mode.SRC_ATOP);
        }
        selected = false;
    }

    @Override
    public final void reset() {
        if (!selected) {
            AnimationHelper.scaleAnimate(this, 1.0f, 1.1f);
            int color = ContextCompat.getColor(context, R.color.zalmevex_blue_4_base);
            background.setColor(color);
            // The stroke uses the fill color, so the border blends into the blue fill.
            background.setStroke((int) AppUtils.dpToPixels(getResources(), 1.0f), color);
            icon.setColorFilter(ContextCompat.getColor(context, R.color.default_white_color), PorterDuff.Mode.SRC_ATOP);

        }
        // Set after the check, so calling reset() again on a selected button changes nothing
        // visible.
        selected = true;
    }

}
