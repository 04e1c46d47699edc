/*
 * Shared Action1 that casts its argument to Throwable and hands it to the static
 * NewCircleActivity.showError.
 */
package net.zalmevex.android.activities;

import rx.functions.Action1;

final class ErrorToastAction implements Action1 {
  private static final ErrorToastAction INSTANCE = new ErrorToastAction();

  private ErrorToastAction() {
  }

  public static Action1 getInstance() {
    return INSTANCE;
  }

  @Override
  public final void call(Object o) {
    NewCircleActivity.showError((Throwable)o);
  }
}
