/*
 * Dagger factory that supplies RxAndroid's main-thread scheduler, for work that must run where
 * Android views can be touched.
 */
package net.zalmevex.android.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import rx.Scheduler;
import rx.android.schedulers.AndroidSchedulers;

public final class MainThreadSchedulerFactory implements Factory<Scheduler> {
  private final SchedulerModule module;

  private MainThreadSchedulerFactory(SchedulerModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public Scheduler get() {
    // Work scheduled on this runs on the Android main looper, so long tasks on it block the UI.
    Scheduler scheduler = AndroidSchedulers.mainThread();
    return Preconditions.checkNotNull(
        scheduler, "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Scheduler> create(SchedulerModule module) {
    return new MainThreadSchedulerFactory(module);
  }
}
