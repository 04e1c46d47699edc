/*
 * Draws the theme's list divider between the items of a RecyclerView laid out by a
 * LinearLayoutManager, vertically or horizontally. getItemOffsets reserves space before every item
 * except the one at adapter position 0, and onDraw paints the divider into that space before each
 * visible child after the first. If the theme provides no divider, no space is reserved and
 * nothing is drawn. Orientation is read from the layout manager on each call, so any other layout
 * manager makes both methods throw IllegalStateException.
 */
package net.zalmevex.android.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public final class ListDividerItemDecoration extends RecyclerView.ItemDecoration {
    private final Drawable divider;

    public ListDividerItemDecoration(Context context) {
        // Resolves android:listDivider from the context's theme. The TypedArray is recycled right
        // after the drawable is taken.
        final TypedArray attributes = context.obtainStyledAttributes(null, new int[]{android.R.attr.listDivider});
        divider = attributes.getDrawable(0);
        attributes.recycle();
    }

    @Override
    public final void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        if (divider == null) {
            return;
        }
        // Values below 1 cover adapter position 0 and NO_POSITION (-1), such as a view being
        // removed; neither gets an offset.
        if (parent.getChildAdapterPosition(view) < 1) {
            return;
        }

        if (getOrientation(parent) == LinearLayoutManager.VERTICAL) {
            // The space equals the drawable's intrinsic size along the scroll axis, placed before
            // the item: at the top when vertical, on the left when horizontal.
            outRect.top = divider.getIntrinsicHeight();
        } else {
            outRect.left = divider.getIntrinsicWidth();
        }
    }

    @Override
    public final void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        // Initialized so that every bound is assigned whichever orientation is used
        int left = 0, right = 0, top = 0, bottom = 0, size;

        if (divider == null) {
            super.onDraw(canvas, parent, state);
            return;
        }

        int orientation = getOrientation(parent);
        int childCount = parent.getChildCount();

        // Along the cross axis the divider fills the parent's padded extent. The other two bounds
        // are set for each child in the loop.
        if (orientation == LinearLayoutManager.VERTICAL) {
            size = divider.getIntrinsicHeight();
            left = parent.getPaddingLeft();
            right = parent.getWidth() - parent.getPaddingRight();
        } else { //horizontal
            size = divider.getIntrinsicWidth();
            top = parent.getPaddingTop();
            bottom = parent.getHeight() - parent.getPaddingBottom();
        }

        // Starts at child 1, so the first visible child gets no divider. Each divider ends at
        // the child's edge minus its margin. A child at top 120 with topMargin 8 and a 2px divider
        // draws from 110 to 112.
        for (int i = 1; i < childCount; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            if (orientation == LinearLayoutManager.VERTICAL) {
                top = child.getTop() - params.topMargin - size;
                bottom = top + size;
            } else { //horizontal
                left = child.getLeft() - params.leftMargin - size;
                right = left + size;
            }
            divider.setBounds(left, top, right, bottom);
            divider.draw(canvas);
        }
    }

    /**
     * Both drawing and offsets depend on this, so a non-linear layout manager fails on the first
     * layout pass.
     */
    private static int getOrientation(RecyclerView parent) {
        if (parent.getLayoutManager() instanceof LinearLayoutManager) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) parent.getLayoutManager();
            return layoutManager.getOrientation();
        } else {
            throw new IllegalStateException(
                    "DividerItemDecoration can only be used with a LinearLayoutManager.");
        }
    }
}
