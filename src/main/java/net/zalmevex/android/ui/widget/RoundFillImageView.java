/*
 * Shows an image over a shape background whose fill color can be changed at runtime through
 * setFillColor.
 */
package net.zalmevex.android.ui.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.ImageView;

import net.zalmevex.android.beta.R;

public class RoundFillImageView extends ImageView {

    private GradientDrawable background;
    private Context context;

    public RoundFillImageView(Context context) {
        super(context);
        init(context);
    }

    public RoundFillImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RoundFillImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        setBackgroundResource(R.drawable.notification_image_view_background);
        this.context = context;
        // The cast needs the background resource to inflate to a GradientDrawable; any other
        // drawable type throws here.
        background = (GradientDrawable) getBackground();
    }

    /**
     * Sets the fill color
     * @param colorRes The resource id.
     */
    public void setFillColor(int colorRes) {
        // Resolves the resource to a color int with the context kept by init. The call is skipped
        // when no background was obtained.
        if (background != null) {
            int color = ContextCompat.getColor(context, colorRes);
            background.setColor(color);
        }
    }
}
