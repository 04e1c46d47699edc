/*
 * Draws a text badge over the circular image. The badge lives in a LinearLayout that is never
 * attached; on each draw it is measured, padded and laid out by hand, then drawn onto the canvas.
 * super.onDraw must run first, because it sets the diameter, offsetX and offsetY that place the
 * badge.
 */
package net.zalmevex.android.ui.widget.imageview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.zalmevex.android.beta.R;

public class BadgedRoundedImageView extends RoundedImageView{

    private LinearLayout container;
    private TextView badgeView;

    private String text;

    public BadgedRoundedImageView(Context context) {
        this(context, null);
        initViews(context);
    }

    public BadgedRoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }
    private void initViews(Context context) {
        container = new LinearLayout(context);
        badgeView = new TextView(context);
        container.addView(badgeView);
    }


    /**
     * Pass the badge text
     */
    public void setText(String text) {
        this.text = text;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!TextUtils.isEmpty(text)) {
            badgeView.setVisibility(View.VISIBLE);
            badgeView.setText(text);
            badgeView.setTextColor(Color.WHITE);
            badgeView.setBackgroundResource(R.drawable.badge_active);
            badgeView.setPadding(7, 2, 7, 2);

            container.measure(canvas.getWidth(), canvas.getHeight());

            // Puts the badge 70% of the way across the circle; for example, diameter 100 and
            // offsetX 50 give 120.
            int paddingLeft = (int) (diameter * 0.7f + offsetX);
            int viewWidth = badgeView.getMeasuredWidth();

            // Keep the badge inside the view's width
            paddingLeft = getWidth() - paddingLeft < viewWidth ? getWidth() - viewWidth : paddingLeft;
            // Raises the badge 10 px above the circle's top when the offset allows it; offsets
            // below 10 are used unchanged.
            int paddingtop = offsetY >= 10 ? offsetY - 10 : offsetY;

            container.setPadding(paddingLeft, paddingtop, 0, 0);

            // Laying out over the whole canvas applies the padding, which puts the badge at the
            // computed spot.
            container.layout(0, 0, canvas.getWidth(), canvas.getHeight());
            container.draw(canvas);
        }
    }
}
