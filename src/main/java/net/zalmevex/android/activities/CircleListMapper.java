/*
 * Shared RxJava Func1 that turns a List into a Single. Once subscribed, the Single runs a
 * HashIndexCallable over that list on the computation scheduler; a non-List argument throws
 * ClassCastException.
 */
package net.zalmevex.android.activities;

import java.util.List;

import rx.Single;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

final class CircleListMapper implements Func1 {
  private static final CircleListMapper INSTANCE = new CircleListMapper();

  private CircleListMapper() {
  }

  public static Func1 getInstance() {
    return INSTANCE;
  }

  @Override
  public final Object call(Object o) {
    return Single.fromCallable(net.zalmevex.android.util.HashIndexCallable.create((List)o)).subscribeOn(Schedulers.computation());
  }
}
