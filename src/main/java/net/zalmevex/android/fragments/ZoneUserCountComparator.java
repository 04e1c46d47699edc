/*
 * Orders zone and user-list pairs by list size, largest first, and breaks ties with
 * String.compareTo on the zone titles. For example, (B, 3 users), (A, 1 user) and (C, 3 users)
 * sort as B, C, A.
 */
package net.zalmevex.android.fragments;

import android.util.Pair;

import java.util.ArrayList;
import java.util.Comparator;

import net.zalmevex.android.model.UserModel;
import net.zalmevex.android.model.ZoneModel;

final class ZoneUserCountComparator implements Comparator<Pair<ZoneModel, ArrayList<UserModel>>>
{
  final FamilyMapFragment fragment;
  
  ZoneUserCountComparator(final FamilyMapFragment fragment) {
    super();
    this.fragment = fragment;
  }
  
  @Override
  public int compare(final Pair<ZoneModel, ArrayList<UserModel>> pair, final Pair<ZoneModel, ArrayList<UserModel>> pair2) {
    if (pair.second.size() != pair2.second.size()) {
      if (pair.second.size() > pair2.second.size()) {
        return -1;
      }
      return 1;
    }
    else {
      return pair.first.getTitle().compareTo(pair2.first.getTitle());
    }
  }
}
