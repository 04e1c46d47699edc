/*
 * Holds the activity for invitation rows and defines their holder, whose constructor binds the
 * seven row views with ButterKnife.
 */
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
import net.zalmevex.android.beta.R;

public final class GroupPickerInvitationAdapterDelegate {

    /**
     * Package-visible so code in this package can reach the activity.
     */
    final GroupPickerActivity activity;

    public GroupPickerInvitationAdapterDelegate(GroupPickerActivity activity) {
        this.activity = activity;
    }

    /**
     * Fields are package-private so the binder class in this package can assign and clear them.
     */
    static class InvitationViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.invitation_item_name) TextView txtGroupName;
        @BindView(R.id.invitation_item_latest_member) TextView txtMembercount;
        @BindView(R.id.invitation_item_member_count) TextView txtLatestMember;
        @BindView(R.id.invitation_item_image) ImageView imgvGroupImage;
        @BindView(R.id.invitation_item_btn_accept) Button btnAccept;
        @BindView(R.id.invitation_item_btn_dismiss) Button btnDismiss;
        @BindView(R.id.invitation_item_progress) ProgressBar progressBar;


        public InvitationViewHolder(View itemView) {
            super(itemView);
            // Binding in the constructor means all seven view fields are filled before the holder
            // is used.
            ButterKnife.bind(this, itemView);
        }
    }

}
