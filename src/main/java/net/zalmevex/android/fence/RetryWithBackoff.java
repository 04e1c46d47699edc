/*
 * retryWhen handler: each error the source emits is flat-mapped through BackoffDelayFunction with
 * one shared attempts counter, so a timer resubscribes and an error ends the chain.
 */
package net.zalmevex.android.fence;

import java.util.concurrent.atomic.AtomicLong;

import rx.Observable;
import rx.functions.Func1;

final class RetryWithBackoff implements Func1<Observable<? extends Throwable>, Observable<?>> {
    private final AtomicLong attempts;

    RetryWithBackoff(AtomicLong attempts) {
        this.attempts = attempts;
    }

    @Override public Observable<?> call(Observable<? extends Throwable> throwableObservable) {
        return throwableObservable.flatMap(new BackoffDelayFunction(this.attempts));
    }
}
