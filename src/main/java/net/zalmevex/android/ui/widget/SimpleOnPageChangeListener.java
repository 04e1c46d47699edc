package net.zalmevex.android.ui.widget;

import android.support.v4.view.ViewPager;

/**
 * All three callbacks do nothing. Subclasses override only the ones they need, though the first is
 * final and cannot be overridden.
 */
public class SimpleOnPageChangeListener implements ViewPager.f {

    @Override
    public final void a(int state) { }

    @Override
    public void a(int position, float positionOffset, int positionOffsetPixels) { }

    @Override
    public void b(int position) { }
}
