/*
 * Item-click listener for a list in FenceEditFragment that forwards the clicked position, with the
 * item list and selection list captured by create, to FenceEditFragment.onItemSelected.
 */
package net.zalmevex.android.places;

import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.List;

final class ItemClickListener implements AdapterView.OnItemClickListener {

  private final FenceEditFragment owner;
  private final List items;
  /**
   * Both lists are kept by reference, so changes made through onItemSelected or by the fragment
   * are seen by later clicks.
   */
  private final ArrayList selectedItems;

  private ItemClickListener(FenceEditFragment owner, List items, ArrayList selectedItems) {
    this.owner = owner;
    this.items = items;
    this.selectedItems = selectedItems;
  }

  public static AdapterView.OnItemClickListener create(FenceEditFragment owner, List items,
      ArrayList selectedItems) {
    return new ItemClickListener(owner, items, selectedItems);
  }

  @Override public final void onItemClick(AdapterView adapterView, View view, int i, long l) {
    FenceEditFragment.onItemSelected(owner, items, selectedItems, i);
  }
}
