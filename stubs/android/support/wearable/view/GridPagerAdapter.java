// Stand-in for android.support.wearable.view.GridPagerAdapter (Android Wear support library, not
// served): gives GridViewPager the pages of a grid of rows and columns.
package android.support.wearable.view;

import android.view.View;
import android.view.ViewGroup;

public abstract class GridPagerAdapter {

    public abstract int getRowCount();

    public abstract int getColumnCount(int row);

    /** Adds the page's view to the container and returns the object that stands for the page. */
    public abstract Object instantiateItem(ViewGroup container, int row, int column);

    public abstract void destroyItem(ViewGroup container, int row, int column, Object object);

    public abstract boolean isViewFromObject(View view, Object object);
}
