package net.zalmevex.android.group.picker;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import net.zalmevex.android.activities.GroupPickerActivity;

/**
 * Holds the activity for invitation rows.
 */
public final class GroupPickerInvitationAdapterDelegate {

    final GroupPickerActivity activity;

    public GroupPickerInvitationAdapterDelegate(GroupPickerActivity activity) {
        this.activity = activity;
    }

    /**
     * Invitation row with accept and dismiss buttons and a progress bar.
     */
    static class InvitationViewHolder extends RecyclerView.ViewHolder {

        @BindView TextView txtGroupName;
        @BindView TextView txtMembercount;
        @BindView TextView txtLatestMember;
        @BindView ImageView imgvGroupImage;
        @BindView Button btnAccept;
        @BindView Button btnDismiss;
        @BindView ProgressBar progressBar;


        public InvitationViewHolder(View itemView) {
            super(itemView);
            // Fields are bound here and become null again once the unbinder runs.
            ButterKnife.bind(this, itemView);
        }
    }

}
