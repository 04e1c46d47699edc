/*
 * Serves four intro pages to a ViewPager, creating each fragment lazily from its index and its
 * layout in LAYOUTS and caching it in pages, so later requests return the same instance. The page
 * count is the cache array's length, which must match LAYOUTS.
 */
package net.zalmevex.android.intro;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import net.zalmevex.android.beta.R;

public final class IntroPagerAdapter extends FragmentPagerAdapter {

  final IntroFragment[] pages = new IntroFragment[4];

  public static final int[] LAYOUTS = {
      R.layout.intro_fragment_first,
      R.layout.intro_fragment_second,
      R.layout.intro_fragment_third,
      R.layout.intro_fragment_fourth};

  public IntroPagerAdapter(FragmentManager fm) {
    super(fm);
  }

  public IntroFragment getFragment(int page) {
    if (pages[page] == null) {
      pages[page] = IntroFragment.newInstance(page, LAYOUTS[page]);
    }
    return pages[page];
  }

  @Override
  public int getCount() {
    return pages.length;
  }

  @Override
  public Fragment getItem(int position) {
    return getFragment(position);
  }
}
