/*
 * Caps the scroll view's measured height by replacing the parent's height constraint with AT_MOST
 * 500 pixels, while width is measured as usual.
 */
package net.zalmevex.android.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class ScrollViewWithMaxHeight extends ScrollView {
    public ScrollViewWithMaxHeight(Context context) {
        super(context);
    }


    public ScrollViewWithMaxHeight(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The 500 is in pixels, not dp.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(500,
                MeasureSpec.AT_MOST));
    }
}
