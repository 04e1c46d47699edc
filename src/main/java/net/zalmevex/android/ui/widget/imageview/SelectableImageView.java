/*
 * Image view with a press highlight. The constructor builds a state list whose pressed entry is a
 * translucent filled shape under a solid stroke, and whose fallback is transparent. The view's
 * drawable state is pushed into it on each change. Its bounds follow the view size, inset by half
 * the stroke, and onDraw paints it over the image unless selection is off. Subclasses can change
 * the shape through getStateDrawableShape and read the protected geometry fields.
 */
package net.zalmevex.android.ui.widget.imageview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.graphics.drawable.shapes.RectShape;
import android.graphics.drawable.shapes.Shape;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.ImageView;

import net.zalmevex.android.AppAttr;
import net.zalmevex.android.beta.R;
import net.zalmevex.android.util.common.AppUtils;

public class SelectableImageView extends ImageView {

    /**
     * A state spec that holds only 0 matches any state, so it serves as the catch-all entry.
     */
    public static final int[] EMPTY_STATE_SET = {0};
    private final Shape shape;
    private StateListDrawable stateDrawable;
    protected int offsetX;
    protected int offsetY;
    protected int strokeWidth;
    protected int strokeOffset;
    protected int diameter;
    private boolean selectable = true;

    public SelectableImageView(Context context) {
        this(context, null);
    }

    public SelectableImageView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        // init attributes
        TypedArray array = context.obtainStyledAttributes(attributeSet, AppAttr.Styleable.SelectableImageView);
        final int shapeIndex = array.getInt(0, -1);
        array.recycle();

        // The value 1 selects an oval; any other value, including the -1 default, gives a
        // rectangle.
        switch (shapeIndex) {
            case 1:
                shape = new OvalShape();
                break;
            default:
                shape = new RectShape();
                break;
        }

        final int color = ContextCompat.getColor(getContext(), R.color.zalmevex_blue_4_base);
        // Called during construction, so an override runs before the subclass's own fields are
        // set.
        final ShapeDrawable circle1 = new ShapeDrawable(getStateDrawableShape());
        final Paint paint1 = circle1.getPaint();
        paint1.setColor(color);
        paint1.setAntiAlias(true);
        paint1.setStyle(Paint.Style.STROKE);
        strokeWidth = (int) AppUtils.dpToPixels(getResources(), 2f);
        // Half the stroke width, used to inset the bounds because a stroke is centred on the
        // outline; for example, a 4 px stroke gives an inset of 2.
        strokeOffset = (int) ((float) strokeWidth / 2);
        paint1.setStrokeWidth(strokeWidth);
        final ShapeDrawable circle2 = new ShapeDrawable(getStateDrawableShape());
        final Paint paint2 = circle2.getPaint();
        paint2.setColor(color);
        paint2.setAntiAlias(true);
        paint2.setAlpha(120);

        final Drawable[] layers = new Drawable[2];
        layers[0] = circle2;
        layers[1] = circle1;

        final LayerDrawable layerDrawable = new LayerDrawable(layers);
        stateDrawable = new StateListDrawable();
        stateDrawable.addState(new int[]{android.R.attr.state_pressed}, layerDrawable);
        // Added after the pressed entry because the state list uses the first entry that matches.
        stateDrawable.addState(EMPTY_STATE_SET, new ColorDrawable(0));
    }

    protected Shape getStateDrawableShape() {
        return shape;
    }

    /**
     * Set the image selectable or not
     */
    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Without this the highlight would not follow presses; invalidate makes the view redraw.
        stateDrawable.setState(getDrawableState());
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Set state drawable bounds
        stateDrawable.setBounds(strokeOffset, strokeOffset, w - strokeOffset, h - strokeOffset);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawSelection(canvas);
    }

    protected final void drawSelection(Canvas canvas) {
        if (selectable) {
            stateDrawable.draw(canvas);
        }
    }
}
