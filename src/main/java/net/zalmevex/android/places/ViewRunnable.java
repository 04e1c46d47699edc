/*
 * Runnable that, each time it runs, calls FenceEditFragment.onViewPosted with the fragment and
 * view captured by create, which may be later than when it was built.
 */
package net.zalmevex.android.places;

import android.view.View;

final class ViewRunnable implements Runnable {

  private final FenceEditFragment owner;
  private final View view;

  private ViewRunnable(FenceEditFragment owner, View view) {
    this.owner = owner;
    this.view = view;
  }

  public static Runnable create(FenceEditFragment owner, View view) {
    return new ViewRunnable(owner, view);
  }

  @Override public final void run() {
    FenceEditFragment.onViewPosted(owner, view);
  }
}
