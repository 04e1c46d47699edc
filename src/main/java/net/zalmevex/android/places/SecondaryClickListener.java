/*
 * Click listener that ignores the clicked view and calls FenceEditFragment.onSecondaryClicked with
 * the fragment captured by create on every click.
 */
package net.zalmevex.android.places;

import android.view.View;

final class SecondaryClickListener implements View.OnClickListener {

  private final FenceEditFragment owner;

  private SecondaryClickListener(FenceEditFragment owner) {
    this.owner = owner;
  }

  public static View.OnClickListener create(FenceEditFragment owner) {
    return new SecondaryClickListener(owner);
  }

  @Override public final void onClick(View view) {
    FenceEditFragment.onSecondaryClicked(owner);
  }
}
