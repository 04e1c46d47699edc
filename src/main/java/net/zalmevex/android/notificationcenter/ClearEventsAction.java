package net.zalmevex.android.notificationcenter;

import rx.functions.Action1;
import timber.log.Timber;

/**
 * Error handler for loading the events of the notification center.
 */
final class ClearEventsAction implements Action1<Throwable> {
    private final NotificationcenterFragment fragment;

    ClearEventsAction(NotificationcenterFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Runs when getEvents fails. The error is logged before the events are cleared.
     */
    @Override public final void call(Throwable error) {
        Timber.w(error, "Loading notification center events failed");
        fragment.sortedEvents.clear();
    }
}
