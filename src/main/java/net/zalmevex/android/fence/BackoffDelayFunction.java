package net.zalmevex.android.fence;

import java.io.IOException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import rx.Observable;
import rx.functions.Func1;

/**
 * Doubles the retry delay up to 16 seconds; network errors end the retries.
 */
final class BackoffDelayFunction implements Func1<Throwable, Observable<?>> {
    private final AtomicLong attempts;

    BackoffDelayFunction(AtomicLong attempts) {
        this.attempts = attempts;
    }

    @Override public Observable<?> call(Throwable throwable) {
        if (throwable instanceof IOException) {
            return Observable.error(throwable);
        }
        // addAndGet(get()) doubles the counter until it reaches 16. Starting at 2, the delays are
        // 4, 8, 16, then 16 seconds for every later retry.
        long current = this.attempts.get();
        long delay = Math.min(current < 16 ? this.attempts.addAndGet(current) : 16, 16);
        return Observable.timer(delay, TimeUnit.SECONDS);
    }
}
