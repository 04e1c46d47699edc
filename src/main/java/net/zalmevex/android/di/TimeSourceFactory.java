/*
 * Dagger factory that returns a new SystemTimeSource for each TimeSource request, so consumers get
 * the time through the TimeSource type.
 */
package net.zalmevex.android.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import net.zalmevex.android.data.SystemTimeSource;
import net.zalmevex.android.data.TimeSource;

public final class TimeSourceFactory implements Factory<TimeSource> {
  private final AppModule module;

  private TimeSourceFactory(AppModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public TimeSource get() {
    // A new instance is created per get; none is cached.
    TimeSource timeSource = new SystemTimeSource();
    return Preconditions.checkNotNull(
        timeSource, "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<TimeSource> create(AppModule module) {
    return new TimeSourceFactory(module);
  }
}
