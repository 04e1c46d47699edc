/*
 * Sets each page's alpha to ||position| - 1|: 1 at the centre, 0 at ±1, 0.5 at ±0.5.
 */
package net.zalmevex.android.ui.gallery;

import android.support.v4.view.ViewPager;
import android.view.View;

public final class FadePageTransformer implements ViewPager.PageTransformer {
  @Override
  public final void transformPage(final View view, final float position) {
    view.setAlpha(Math.abs(Math.abs(position) - 1));
  }
}
