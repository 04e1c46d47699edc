/*
 * Draws a circle filling the view's width, with a translucent fill and a stroked outline, plus a
 * dashed line from the centre to the right. The optional text is drawn under the centre or under
 * the middle of that line, depending on its width. When the view is wider than the screen, the
 * line stops at the screen's right edge on the assumption that the view is centred on the screen.
 */
package net.zalmevex.android.ui.fences;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import net.zalmevex.android.beta.R;
import net.zalmevex.android.util.common.AppUtils;

public class LocationCircle extends View {

    private final Paint strokePaint = new Paint();
    private final Paint dashPaint;
    private final Paint fillPaint;
    private final Paint textPaint;
    private final Path path;

    private final int screenWidth;

    private final float textSize;

    private String text;

    public LocationCircle(Context context, AttributeSet attrs) {
        super(context, attrs);
        strokePaint.setColor(ContextCompat.getColor(context, R.color.zalmevex_red_4_base));
        float strokeWidth = AppUtils.dpToPixels(context.getResources(), 1);
        strokePaint.setStrokeWidth(strokeWidth);
        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);

        textPaint = new Paint();
        textPaint.setColor(ContextCompat.getColor(context, R.color.zalmevex_red_4_base));
        textSize = context.getResources().getDimension(R.dimen.text_size_medium);
        textPaint.setTextSize(textSize);
        textPaint.setStyle(Paint.Style.FILL);

        fillPaint = new Paint();
        fillPaint.setColor(Color.parseColor("#28eb5b25"));
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);

        path = new Path();

        dashPaint = new Paint();
        dashPaint.setColor(ContextCompat.getColor(context, R.color.zalmevex_red_4_base));
        dashPaint.setStyle(Paint.Style.STROKE);
        // Dash and stroke widths here are raw pixels, unlike the outline stroke, which is
        // converted from dp.
        dashPaint.setPathEffect(new DashPathEffect(new float[]{5, 5}, 0));
        dashPaint.setStrokeWidth(3);

        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, getWidth() / 2, fillPaint);
        // The radius is reduced by the stroke width so the whole outline stroke stays inside the
        // view bounds.
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, (getWidth() - strokePaint.getStrokeWidth()) / 2, strokePaint);
        path.reset();
        if (getWidth() > screenWidth) {
            path.moveTo(getWidth() / 2, getHeight() / 2);
            // The end x of a screen-wide span centred in the view, e.g. width 1480 and screen 1080
            // give 200 + 1080 = 1280.
            path.lineTo((getWidth() - screenWidth) / 2 + screenWidth, getHeight() / 2);
        } else {
            path.moveTo(getWidth() / 2, getHeight() / 2);
            path.lineTo(getWidth(), getHeight() / 2);
        }
        canvas.drawPath(path, dashPaint);

        if (!TextUtils.isEmpty(text)) {

            float width = textPaint.measureText(text);
            // The text is drawn only if it plus one "M" of padding is narrower than the view;
            // otherwise nothing is drawn.
            boolean fits = (width + textPaint.measureText("M")) < getWidth();
            if (fits) {
                // Radius
                if (width + textPaint.measureText("M") > getWidth() / 2) {
                    // Text too wide for half the view is centred under the circle's centre, one
                    // text size below the middle.
                    canvas.drawText(text,
                            (getWidth() / 2) - width / 2,
                            getHeight() / 2 + textSize,
                            textPaint);

                } else {
                    int pathLength;
                    if (getWidth() > screenWidth) {
                        // Length of the dashed line, e.g. width 1480 and screen 1080 give 1280 -
                        // 740 = 540; for a view no wider than the screen it is half the width.
                        pathLength = ((getWidth() - screenWidth) / 2 + screenWidth) - getWidth() / 2;
                    } else {
                        pathLength = getWidth() - getWidth() / 2;
                    }
                    int halfLength = pathLength / 2;
                    // Centres the text on the middle of the dashed line, e.g. width 400 gives
                    // pathLength 200, so the text is centred at x = 300.
                    canvas.drawText(
                            text,
                            (getWidth() / 2) + halfLength - width / 2,
                            getHeight() / 2 + textSize,
                            textPaint);
                }
            }
        }
    }

    public void setText(String text) {
        // Only stores the text; it appears the next time the view draws.
        this.text = text;
    }
}
