/*
 * Callable that holds an activity and a CircleModel until it is called. call then returns whatever
 * the static NewCircleActivity.createCircleFromModel produces for that pair.
 */
package net.zalmevex.android.activities;

import java.util.concurrent.Callable;

import net.zalmevex.android.model.CircleModel;

final class NewCircleCreateCallable implements Callable {
  private final NewCircleActivity activity;

  private final CircleModel model;

  private NewCircleCreateCallable(NewCircleActivity activity, CircleModel model) {
    this.activity = activity;
    this.model = model;
  }

  public static Callable create(NewCircleActivity activity, CircleModel model) {
    return new NewCircleCreateCallable(activity, model);
  }

  @Override
  public final Object call() {
    return NewCircleActivity.createCircleFromModel(activity, model);
  }
}
