/*
 * No-op base for ViewPager page callbacks; subclasses override only what they need.
 */
package net.zalmevex.android.ui.widget;

import android.support.v4.view.ViewPager;

public class SimpleOnPageChangeListener implements ViewPager.OnPageChangeListener {

    /**
     * Final, so subclasses cannot react to scroll state changes.
     */
    @Override
    public final void onPageScrollStateChanged(int state) { }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

    @Override
    public void onPageSelected(int position) { }
}
