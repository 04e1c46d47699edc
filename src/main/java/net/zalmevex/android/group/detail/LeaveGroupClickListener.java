/*
 * Click listener for the leave button that forwards each click to the LeaveGroupActions held by
 * the given GroupDetailsAdapterLeaveGroup, through CallbackUtils.
 */
package net.zalmevex.android.group.detail;

import android.view.View;

import net.zalmevex.android.util.CallbackUtils;

final class LeaveGroupClickListener implements View.OnClickListener {
    private final GroupDetailsAdapterLeaveGroup group;

    private LeaveGroupClickListener(GroupDetailsAdapterLeaveGroup group) {
        this.group = group;
    }

    /**
     * The adapter makes a new listener each time the leave row binds.
     */
    public static View.OnClickListener create(GroupDetailsAdapterLeaveGroup group) {
        return new LeaveGroupClickListener(group);
    }

    @Override
    public void onClick(View view) {
        // notify the handler.
        CallbackUtils.invokeCallback(group.leaveGroupActions);
    }
}
