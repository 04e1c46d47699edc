/*
 * Click listener for the notification history row that forwards each click to the
 * NotificationHistoryActions held by the given GroupDetailsAdapterNotificationHistory, through
 * CallbackUtils. The adapter creates a new instance each time that row binds.
 */
package net.zalmevex.android.group.detail;

import android.view.View;

import net.zalmevex.android.util.CallbackUtils;

final class NotificationHistoryClickListener implements View.OnClickListener {
    private final GroupDetailsAdapterNotificationHistory history;

    private NotificationHistoryClickListener(GroupDetailsAdapterNotificationHistory history) {
        this.history = history;
    }

    public static View.OnClickListener create(GroupDetailsAdapterNotificationHistory history) {
        return new NotificationHistoryClickListener(history);
    }

    @Override
    public void onClick(View v) {
        // notify the handler.
        CallbackUtils.invokeCallback(history.notificationHistoryActions);
    }
}
