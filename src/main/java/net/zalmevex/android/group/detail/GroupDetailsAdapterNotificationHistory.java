/*
 * Pairs the callbacks that the notification history row reports to, fixed at construction, with a
 * holder that finds the row's clickable view once when it is created. The view is kept as a plain
 * View, so any view type may carry this id.
 */
package net.zalmevex.android.group.detail;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import net.zalmevex.android.beta.R;

/**
 * The row of the group details list that opens the notification history.
 */
public final class GroupDetailsAdapterNotificationHistory {

    final GroupDetailsAdapter.NotificationHistoryActions notificationHistoryActions;

    GroupDetailsAdapterNotificationHistory(GroupDetailsAdapter.NotificationHistoryActions notificationHistoryActions) {
        this.notificationHistoryActions = notificationHistoryActions;
    }

    static final class NotificationHistoryHolder extends RecyclerView.ViewHolder {
        final View view;

        NotificationHistoryHolder(View itemView) {
            super(itemView);
            view = itemView.findViewById(R.id.group_details_notification_history);
        }
    }
}
