/*
 * Click listener that ignores the clicked view and calls FenceEditFragment.onToggleClicked with
 * the fragment captured by create on every click.
 */
package net.zalmevex.android.places;

import android.view.View;

final class ToggleClickListener implements View.OnClickListener {

  private final FenceEditFragment owner;

  private ToggleClickListener(FenceEditFragment owner) {
    this.owner = owner;
  }

  public static View.OnClickListener create(FenceEditFragment owner) {
    return new ToggleClickListener(owner);
  }

  @Override public final void onClick(View view) {
    FenceEditFragment.onToggleClicked(owner);
  }
}
