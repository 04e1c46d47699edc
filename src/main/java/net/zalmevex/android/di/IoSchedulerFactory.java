/*
 * Dagger factory that gives RxJava's I/O scheduler to anything injecting this Scheduler binding.
 * create takes the module, and get hands out the scheduler.
 */
package net.zalmevex.android.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import rx.Scheduler;
import rx.schedulers.Schedulers;

/**
 * Supplies the Scheduler returned by Schedulers.io() after a null check.
 */
public final class IoSchedulerFactory implements Factory<Scheduler> {
  private final SchedulerModule module;

  private IoSchedulerFactory(SchedulerModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public Scheduler get() {
    // Schedulers.io() returns RxJava's I/O scheduler, which is backed by a growing thread pool
    // meant for blocking work. No new pool is created per get.
    Scheduler scheduler = Schedulers.io();
    return Preconditions.checkNotNull(
        scheduler, "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Scheduler> create(SchedulerModule module) {
    return new IoSchedulerFactory(module);
  }
}
