package net.zalmevex.android.notificationcenter;

import rx.functions.Action1;

/**
 * Error handler for loading the events of the notification center.
 */
final class ClearEventsAction implements Action1<Throwable> {
    private final NotificationcenterFragment fragment;

    ClearEventsAction(NotificationcenterFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Runs when getEvents fails. The error itself is never inspected.
     */
    @Override public final void call(Throwable error) {
        fragment.sortedEvents.clear();
    }
}
