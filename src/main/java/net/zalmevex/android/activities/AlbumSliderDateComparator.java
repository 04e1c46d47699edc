/*
 * Raw Comparator shared as one instance. It casts both arguments to ImageModel and returns
 * AlbumSliderActivity.compareByDate, so any other element type throws ClassCastException.
 */
package net.zalmevex.android.activities;

import java.util.Comparator;

import net.zalmevex.android.model.ImageModel;

final class AlbumSliderDateComparator implements Comparator {
  private static final AlbumSliderDateComparator INSTANCE = new AlbumSliderDateComparator();

  private AlbumSliderDateComparator() {
  }

  public static Comparator getInstance() {
    return INSTANCE;
  }

  @Override
  public final int compare(Object o, Object o2) {
    return AlbumSliderActivity.compareByDate((ImageModel)o, (ImageModel)o2);
  }
}
