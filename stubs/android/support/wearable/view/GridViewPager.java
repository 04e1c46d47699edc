// Stand-in for android.support.wearable.view.GridViewPager (Android Wear support library, not
// served): a plain view that shows one page of its adapter at a time, the one at the current item
// (x = column, y = row); setCurrentItem moves to another page, as a swipe does on the watch.
package android.support.wearable.view;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class GridViewPager extends FrameLayout {

    private GridPagerAdapter adapter;
    private final Point current = new Point();
    private GridPagerAdapter shownAdapter;
    private final Point shown = new Point();
    private Object page;

    public GridViewPager(Context context) {
        super(context);
    }

    public GridViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(GridPagerAdapter adapter) {
        this.adapter = adapter;
        current.set(0, 0);
        showCurrent();
    }

    public Point getCurrentItem() {
        return new Point(current);
    }

    public void setCurrentItem(int row, int column) {
        if (adapter == null || row < 0 || row >= adapter.getRowCount()
                || column < 0 || column >= adapter.getColumnCount(row)) {
            return;
        }
        current.set(column, row);
        showCurrent();
    }

    private void showCurrent() {
        if (page != null) {
            shownAdapter.destroyItem(this, shown.y, shown.x, page);
            page = null;
        }
        if (adapter != null && current.y < adapter.getRowCount() && current.x < adapter.getColumnCount(current.y)) {
            page = adapter.instantiateItem(this, current.y, current.x);
            shownAdapter = adapter;
            shown.set(current.x, current.y);
        }
    }
}
