/*
 * Click listener that ignores the clicked view and calls FenceEditFragment.onTertiaryClicked with
 * the fragment captured by create on every click.
 */
package net.zalmevex.android.places;

import android.view.View;

final class TertiaryClickListener implements View.OnClickListener {

  private final FenceEditFragment owner;

  private TertiaryClickListener(FenceEditFragment owner) {
    this.owner = owner;
  }

  public static View.OnClickListener create(FenceEditFragment owner) {
    return new TertiaryClickListener(owner);
  }

  @Override public final void onClick(View view) {
    FenceEditFragment.onTertiaryClicked(owner);
  }
}
