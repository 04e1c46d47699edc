/*
 * Raw Comparator that casts both arguments to ImageModel and leaves the ordering to
 * GroupDetailsActivity.compareImages; getInstance returns one shared instance. Any other argument
 * type throws ClassCastException.
 */
package net.zalmevex.android.group.detail;

import java.util.Comparator;

import net.zalmevex.android.model.ImageModel;

final class ImageModelComparator implements Comparator {
  private static final ImageModelComparator instance = new ImageModelComparator();

  private ImageModelComparator() {
  }

  public static Comparator getInstance() {
    return instance;
  }

  @Override
  public int compare(Object o1, Object o2) {
    return GroupDetailsActivity.compareImages((ImageModel) o1, (ImageModel) o2);
  }
}
