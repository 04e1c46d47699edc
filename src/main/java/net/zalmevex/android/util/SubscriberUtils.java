/*
 * Wraps RxJava emission so a subscriber that has already unsubscribed receives nothing. There are
 * four helpers: onNext and onError for a Subscriber, and onSuccess and onError for a
 * SingleSubscriber. Each one checks isUnsubscribed first, then emits.
 */
package net.zalmevex.android.util;

import rx.SingleSubscriber;
import rx.Subscriber;

/**
 * Emits to a subscriber only while it is still subscribed.
 */
public final class SubscriberUtils {

    private SubscriberUtils() {
    }

    public static <T> void emitOnNext(Subscriber<? super T> subscriber, T value) {
        // If the subscriber has unsubscribed, the value is dropped silently and no exception is
        // raised.
        if (!subscriber.isUnsubscribed()) {
            subscriber.onNext(value);
        }
    }

    public static void emitOnError(Subscriber<?> subscriber, Throwable error) {
        if (!subscriber.isUnsubscribed()) {
            subscriber.onError(error);
        }
    }

    public static <T> void emitSingleValue(SingleSubscriber<? super T> subscriber, T value) {
        if (!subscriber.isUnsubscribed()) {
            subscriber.onSuccess(value);
        }
    }

    /**
     * Single counterpart of emitOnError: once the subscriber has unsubscribed, the error is
     * discarded.
     */
    public static void emitSingleError(SingleSubscriber<?> subscriber, Throwable error) {
        if (!subscriber.isUnsubscribed()) {
            subscriber.onError(error);
        }
    }
}
