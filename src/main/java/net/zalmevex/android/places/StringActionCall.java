/*
 * RxJava Action1 that ignores its argument and calls FenceEditFragment.onActionCalled with the
 * fragment and string fixed at construction.
 */
package net.zalmevex.android.places;

import rx.functions.Action1;

final class StringActionCall implements Action1 {

  private final FenceEditFragment owner;
  private final String value;

  StringActionCall(FenceEditFragment owner, String value) {
    this.owner = owner;
    this.value = value;
  }

  @Override public final void call(Object o) {
    FenceEditFragment.onActionCalled(owner, value);
  }
}
