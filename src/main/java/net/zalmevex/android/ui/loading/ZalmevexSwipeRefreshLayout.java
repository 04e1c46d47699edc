package net.zalmevex.android.ui.loading;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;

public class ZalmevexSwipeRefreshLayout extends SwipeRefreshLayout {

    public ZalmevexSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Nested scrolling is refused whenever isRefreshing() returns true; otherwise the default
     * SwipeRefreshLayout decision applies.
     */
    @Override
    public boolean onStartNestedScroll(View child, View target, int nestedScrollAxes) {
        return !isRefreshing() && super.onStartNestedScroll(child, target, nestedScrollAxes);
    }
}
