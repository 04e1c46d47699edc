/*
 * Click listener that ignores the clicked view and passes the FenceEditFragment captured by create
 * to FenceEditFragment.onClearClicked on every click.
 */
package net.zalmevex.android.places;

import android.view.View;

final class ClearClickListener implements View.OnClickListener {

  private final FenceEditFragment owner;

  private ClearClickListener(FenceEditFragment owner) {
    this.owner = owner;
  }

  public static View.OnClickListener create(FenceEditFragment owner) {
    return new ClearClickListener(owner);
  }

  @Override public final void onClick(View view) {
    FenceEditFragment.onClearClicked(owner);
  }
}
