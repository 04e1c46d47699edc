package net.zalmevex.android.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import net.zalmevex.android.beta.R;

/**
 * Layout manager that starts immediately after the previous element.
 * If there is not enough remaining space in the current row,
 * it starts on the beginning of the bottom next line.
 *
 * Spacing between children comes from {@link net.zalmevex.android.ui.widget.FlowLayout.FlowSpacingParams};
 * the default params use R.dimen.spacing_small for both directions.
 */
public class FlowLayout extends ViewGroup {

    /**
     * Row height from the last onMeasure; onLayout advances y by this value at every wrap, so
     * layout must follow a measure pass.
     */
    private int lineHeight;

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FlowLayout(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Content width without padding; each child is measured to at most this width, and rows
        // wrap against it.
        int widthSize = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int heightSize = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();

        FlowSpacingParams layoutParams;
        int x = getPaddingLeft();
        int y = getPaddingTop();

        // One value serves every row, so each row is as tall as the tallest visible child overall.
        // Heights 20 and 40 with vertical spacing 8 give 48 per row.
        int lineHeight = 0;
        int rows = 0;
        int childCount = getChildCount();

        int childHeightSpec;
        // Only an AT_MOST parent bounds the children's height; under EXACTLY or UNSPECIFIED they
        // measure at their natural height.
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
            childHeightSpec = MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.AT_MOST);
        } else {
            childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }

        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);

            if (child.getVisibility() != GONE) {
                layoutParams = (FlowSpacingParams) child.getLayoutParams();

                child.measure(MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.AT_MOST), childHeightSpec);
                int childWidth = child.getMeasuredWidth();

                // The line height is the tallest child so far plus its vertical spacing
                lineHeight = Math.max(lineHeight, child.getMeasuredHeight() + layoutParams.verticalSpacing);

                // A child wraps when its right edge would pass the available width. A child wider
                // than the row still gets a row of its own.
                if (x > getPaddingLeft() && x + childWidth > widthSize + getPaddingLeft()) {
                    x = getPaddingLeft();
                    rows++;
                }

                // Horizontal spacing follows every child, including the last one in a row, and
                // counts toward the next wrap check.
                x += childWidth + layoutParams.horizontalSpacing;

            }
        }
        this.lineHeight = lineHeight;
        y += rows * lineHeight;

        int width = widthSize + getPaddingLeft() + getPaddingRight();
        int height = 0;

        // The line height is kept in the field "lineHeight" so that onLayout
        // can advance by it when wrapping to the next row.

        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            // When the ParentLayoutHeight is exact, use all available space
            height = heightSize;
        } else if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            // When the ParentLayoutHeight is unspecified, use the height of the rows
            height = y + lineHeight;
        } else if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
            // Use the height of the rows, limited to the available height
            if (y + lineHeight < heightSize) {
                height = y + lineHeight;
            } else {
                height = heightSize;
            }
        }

        // The width always fills the offered width, whatever the children need. With no visible
        // children the UNSPECIFIED height is just the top padding.
        setMeasuredDimension(width, height);
    }

    public static final class FlowSpacingParams extends ViewGroup.LayoutParams {
        public final int horizontalSpacing;
        public final int verticalSpacing;

        public FlowSpacingParams(int horizontalSpacing, int verticalSpacing) {
            // Width and height here are unused; children are placed by their measured size only.
            super(0, 0);
            this.horizontalSpacing = horizontalSpacing;
            this.verticalSpacing = verticalSpacing;
        }
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        // The default spacing, spacing_small, is used both between children in a row and between
        // rows.
        final int spacing = getContext().getResources().getDimensionPixelSize(R.dimen.spacing_small);
        return new FlowSpacingParams(spacing, spacing);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // onMeasure and onLayout cast every child's params to FlowSpacingParams, so only that type
        // is accepted.
        return (p instanceof FlowSpacingParams);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int childCount = getChildCount();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int width = r - l - getPaddingRight();

        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {

                int childWidth = child.getMeasuredWidth();
                int childHeight = child.getMeasuredHeight();

                FlowSpacingParams layoutParams = (FlowSpacingParams) child.getLayoutParams();

                // This wrap rule has to match onMeasure, or rows would be placed differently from
                // how they were measured.
                if (x > getPaddingLeft() && x + childWidth > width) {
                    x = getPaddingLeft();
                    y += lineHeight;
                }

                child.layout(x, y, x + childWidth, y + childHeight);
                x += childWidth + layoutParams.horizontalSpacing;
            }
        }
    }


}
