/*
 * Shared Action1 that casts its argument to Throwable and passes it to the static
 * NewCircleActivity.logError.
 */
package net.zalmevex.android.activities;

import rx.functions.Action1;

final class ErrorLogAction implements Action1 {
  private static final ErrorLogAction INSTANCE = new ErrorLogAction();

  private ErrorLogAction() {
  }

  public static Action1 getInstance() {
    return INSTANCE;
  }

  @Override
  public final void call(Object o) {
    NewCircleActivity.logError((Throwable)o);
  }
}
