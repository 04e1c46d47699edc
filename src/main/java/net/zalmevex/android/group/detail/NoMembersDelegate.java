package net.zalmevex.android.group.detail;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * This view is shown when the list doesn't yet know any members.
 */
public final class NoMembersDelegate {

    /**
     * Static layout only. GroupDetailsAdapter shows it for a null or empty members list and binds
     * nothing into it.
     */
    static final class NoMembersViewHolder extends RecyclerView.ViewHolder {

        public NoMembersViewHolder(View itemView) {
            super(itemView);
        }
    }
}
