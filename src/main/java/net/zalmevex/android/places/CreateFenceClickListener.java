/*
 * Click listener for the fences list's add button that calls FencesFragment.openCreateFence on
 * click, unless the fragment is detached, in which case the click does nothing.
 */
package net.zalmevex.android.places;

import android.view.View;

final class CreateFenceClickListener implements View.OnClickListener {

  private final FencesFragment owner;

  private CreateFenceClickListener(FencesFragment owner) {
    this.owner = owner;
  }

  public static View.OnClickListener create(FencesFragment owner) {
    return new CreateFenceClickListener(owner);
  }

  @Override public final void onClick(View view) {
    if (!owner.isDetached()) {
      owner.openCreateFence();
    }
  }
}
