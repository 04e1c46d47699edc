/*
 * Shared raw Comparator that casts both arguments to android.util.Pair and returns
 * GroupPickerActivity.comparePairs, so non-Pair elements throw ClassCastException.
 */
package net.zalmevex.android.activities;

import android.util.Pair;

import java.util.Comparator;

final class PairComparator implements Comparator {
  private static final PairComparator INSTANCE = new PairComparator();

  private PairComparator() {
  }

  public static Comparator getInstance() {
    return INSTANCE;
  }

  @Override
  public final int compare(Object o, Object o2) {
    return GroupPickerActivity.comparePairs((Pair)o, (Pair)o2);
  }
}
