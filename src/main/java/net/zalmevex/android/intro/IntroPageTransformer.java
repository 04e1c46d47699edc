/*
 * Reports the scroll progress of each intro page that is partly on screen to an optional listener,
 * using the page index held in the view's tag. A page of width 400 at position -0.25 reports
 * offset 0.25 and -100 pixels; off-screen and centred pages report nothing.
 */
package net.zalmevex.android.intro;

import android.support.v4.view.ViewPager;
import android.view.View;

public final class IntroPageTransformer implements ViewPager.PageTransformer {

  public interface PageOffsetListener {
    void onPageOffset(int position, float positionOffset, float positionOffsetPixels);
  }

  PageOffsetListener listener;

  @Override
  public void transformPage(View page, float position) {
    page.setLayerType(View.LAYER_TYPE_NONE, null);
    final int pagePosition = (int) page.getTag();
    final float positionOffsetPixels = page.getWidth() * position;
    final float positionOffset = Math.abs(position);
    if (position <= -1.0F || position >= 1.0F) {
      // page is completely off screen
    } else if (position == 0) {
      // page is centred, nothing to report
    } else if (listener != null) {
      listener.onPageOffset(pagePosition, positionOffset, positionOffsetPixels);
    }
  }
}
