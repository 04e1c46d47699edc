/*
 * Keeps the callbacks for the leave-group row, set once at construction and never replaced,
 * together with a holder that looks up the row's Button once for each created view.
 */
package net.zalmevex.android.group.detail;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import net.zalmevex.android.beta.R;

/**
 * The leave-group button at the end of the group details list.
 */
public final class GroupDetailsAdapterLeaveGroup {

    final GroupDetailsAdapter.LeaveGroupActions leaveGroupActions;

    GroupDetailsAdapterLeaveGroup(GroupDetailsAdapter.LeaveGroupActions leaveGroupActions) {
        this.leaveGroupActions = leaveGroupActions;
    }

    static final class LeaveHolder extends RecyclerView.ViewHolder {
        final Button button;

        LeaveHolder(View itemView) {
            super(itemView);
            // Looked up once here, so every bind reuses the same Button.
            button = (Button) itemView.findViewById(R.id.group_details_leave_button);
        }
    }
}
