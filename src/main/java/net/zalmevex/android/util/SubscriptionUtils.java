/*
 * Unsubscribes RxJava subscriptions, skipping null ones and ones already unsubscribed.
 */
package net.zalmevex.android.util;

import rx.Subscription;

/**
 * Null-safe unsubscribing.
 */
public final class SubscriptionUtils {

    private SubscriptionUtils() {
    }

    public static void unsubscribeQuietly(Subscription subscription) {
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
    }

    /**
     * Each argument goes through unsubscribeQuietly, so a mix of null, finished and live
     * subscriptions only ends the live ones.
     */
    public static void unsubscribeAll(Subscription... subscriptions) {
        for (Subscription subscription : subscriptions) {
            unsubscribeQuietly(subscription);
        }
    }
}
