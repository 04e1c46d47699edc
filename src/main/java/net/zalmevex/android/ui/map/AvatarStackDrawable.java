/*
 * Composites a list of drawables into one image. One child fills the bounds. Two children share
 * the width as halves. Three or more split into a half plus quarters, or into four quarters. Each
 * child is drawn through its own draw() after the canvas is clipped, translated and scaled, so the
 * placements below describe a child that covers a w by h area at the origin. The mirrored flag
 * swaps which child goes where, and alpha and color filter calls are ignored.
 */
package net.zalmevex.android.ui.map;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import java.util.List;

public final class AvatarStackDrawable extends Drawable {

    private final boolean mirrored;
    /**
     * The constructor stores this reference without copying it, so changes to the list show on the
     * next draw.
     */
    private final List<Drawable> drawables;

    public AvatarStackDrawable(List<Drawable> drawables, boolean mirrored) {
        this.drawables = drawables;
        this.mirrored = mirrored;
    }

    @Override
    public void draw(Canvas canvas) {

        // A single child is drawn unclipped at its own bounds.
        if (drawables.size() == 1) {
            drawables.get(0).draw(canvas);
        } else {
            int w = getBounds().width();
            int h = getBounds().height();
            canvas.save();
            // Clips to a w by h rectangle at the canvas origin rather than at
            // getBounds().left/top, matching the offsets used below.
            canvas.clipRect(0, 0, w, h);
            if (mirrored) {

                // With two or three children, child 0 takes the right half. It is clipped to x
                // from w/2 to w and shifted right by w/4, so its middle shows; for example, with w
                // 100 its x 25..75 appears at 50..100.
                if (drawables.size() == 2 || drawables.size() == 3) {
                    canvas.save();
                    canvas.clipRect(w / 2, 0, w, h);
                    canvas.translate(w / 4, 0);
                    drawables.get(0).draw(canvas);
                    canvas.restore();
                }

                // Mirrored, child 1 shows its left half, unshifted, in the left half.
                if (drawables.size() == 2) {
                    canvas.save();
                    canvas.clipRect(0, 0, w / 2, h);
                    canvas.translate(0, 0);
                    drawables.get(1).draw(canvas);
                    canvas.restore();
                } else {
                    // At half scale a w by h child fills one quarter. The last child goes
                    // top-left, and after moving down h in scaled units (h/2 on screen), child 1
                    // goes bottom-left.
                    canvas.save();
                    canvas.scale(0.5f, 0.5f);
                    canvas.translate(0, 0);
                    drawables.get(drawables.size() - 1).draw(canvas);
                    canvas.translate(0, h);
                    drawables.get(1).draw(canvas);
                    canvas.restore();
                }

                // Children 0 and 2 fill the right quarters, so four children give top-left 3,
                // bottom-left 1, top-right 0, bottom-right 2; with more than four, only indices 0,
                // 1, 2 and the last are drawn.
                if (drawables.size() >= 4) {
                    canvas.save();
                    canvas.scale(0.5f, 0.5f);
                    canvas.translate(w, 0);
                    drawables.get(0).draw(canvas);
                    canvas.translate(0, h);
                    drawables.get(2).draw(canvas);
                    canvas.restore();
                }
            } else {
                if (drawables.size() == 2 || drawables.size() == 3) {
                    canvas.save();
                    canvas.clipRect(w / 2, 0, w, h);
                    canvas.translate(w / 4, 0);
                    drawables.get(0).draw(canvas);
                    canvas.restore();
                }

                if (drawables.size() == 2) {
                    canvas.save();
                    canvas.clipRect(0, 0, w / 2, h);
                    // Non-mirrored, child 1 is shifted left by w/4 so that its middle half fills
                    // the left half.
                    canvas.translate(-w / 4, 0);
                    drawables.get(1).draw(canvas);
                    canvas.restore();
                } else {
                    canvas.save();
                    canvas.scale(0.5f, 0.5f);
                    drawables.get(1).draw(canvas);
                    canvas.translate(0, h);
                    drawables.get(2).draw(canvas);
                    canvas.restore();
                }

                // The non-mirrored quarter layout is top-left 1, bottom-left 2, top-right 0,
                // bottom-right 3, and only the first four children are drawn.
                if (drawables.size() >= 4) {
                    canvas.save();
                    canvas.scale(0.5f, 0.5f);
                    canvas.translate(w, 0);
                    drawables.get(0).draw(canvas);
                    canvas.translate(0, h);
                    drawables.get(3).draw(canvas);
                    canvas.restore();
                }
            }
            // Pops the outer clip saved before the branches, so each save has a matching restore.
            canvas.restore();
        }
    }

    /**
     * Alpha is not forwarded to the children.
     */
    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        //intentionally blank
    }

    @Override
    public int getOpacity() {
        return PixelFormat.UNKNOWN;
    }
}
