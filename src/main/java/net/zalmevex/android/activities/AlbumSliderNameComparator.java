/*
 * Raw Comparator shared as one instance. It casts both arguments to ImageModel and delegates to
 * AlbumSliderActivity.compareByName, so any other element type throws ClassCastException.
 */
package net.zalmevex.android.activities;

import java.util.Comparator;

import net.zalmevex.android.model.ImageModel;

final class AlbumSliderNameComparator implements Comparator {
  private static final AlbumSliderNameComparator INSTANCE = new AlbumSliderNameComparator();

  private AlbumSliderNameComparator() {
  }

  public static Comparator getInstance() {
    return INSTANCE;
  }

  @Override
  public final int compare(Object o, Object o2) {
    return AlbumSliderActivity.compareByName((ImageModel)o, (ImageModel)o2);
  }
}
